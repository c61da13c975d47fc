/*
 * Concrete tutorial fragment that inflates tutorial_fragment and binds its views. onCreate
 * registers this fragment on its own notifier around the base onCreate. Once the view exists,
 * onViewCreated fires that notifier. onViewChanged then binds the title, message and grid, routes
 * grid taps to onItemToggled and builds the grid with initCategoryGrid. No arguments are read, and
 * the builder adds no setters.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import jp.co.weltalin.android.ychiebukuro.R;

public final class TutorialFragmentInjected
        extends TutorialFragment
        implements org.androidannotations.api.view.HasViews,
        org.androidannotations.api.view.OnViewChangedListener {
    
     private View rootView;
     /**
      * Private notifier that is current only during onCreate, so the registration in injectMembers
      * targets this instance.
      */
     private final org.androidannotations.api.view.OnViewChangedNotifier injector = new org.androidannotations.api.view.OnViewChangedNotifier();

     public TutorialFragmentInjected() {
     }

     public static TutorialFragmentBuilder newBuilder() {
             // build() returns this subclass typed as TutorialFragment, with the args Bundle
             // attached.
             return new TutorialFragmentBuilder();
     }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener goes to the current notifier, so this one is swapped in
        // before injectMembers and the previous one is restored after super.onCreate.
        org.androidannotations.api.view.OnViewChangedNotifier previousInjector = 
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector);
        injectMembers(savedInstanceState);
        super.onCreate(savedInstanceState);
        
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(previousInjector);
    }
    
    @Override
    public View onCreateView(
        LayoutInflater inflater, 
        ViewGroup container, 
        Bundle savedInstanceState) {
        
        rootView = super.onCreateView(
            inflater, 
            container, 
            savedInstanceState);
        
        if (rootView == null) {
            // Inflated only when the superclass returns no view, and left unattached for the
            // framework to add.
            rootView = inflater.inflate(
                  R.layout.tutorial_fragment
                    ,container, 
                false);
        }
        return rootView;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        
          // onViewChanged sets gridView again for the next view.
          gridView = null;
         
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Runs after the view exists, so lookups by ID in onViewChanged(HasViews) succeed.
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }
   
     private void injectMembers(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
         titleView = (android.widget.TextView) finder.internalFindViewById(
              R.id.title_cat
    );
         messageView = (android.widget.TextView) finder.internalFindViewById(
              R.id.message
    );
         gridView = (android.widget.GridView) finder.internalFindViewById(
              R.id.grid
    );
         if (gridView != null) {
             // The position passed on indexes the contents list that backs the grid's adapter.
             gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                 @Override
                 public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {  onItemToggled(position);
                 }
             }
            );
         }
        
        // Runs after gridView is bound, since initCategoryGrid sets its adapter and choice mode.
        initCategoryGrid();
    }



     public static class TutorialFragmentBuilder
               extends org.androidannotations.api.builder.FragmentBuilder<TutorialFragmentBuilder, TutorialFragment> {
               public TutorialFragment build() {
                    TutorialFragment fragment = 
                        new TutorialFragmentInjected();
                    fragment.setArguments(args);
                    return fragment;
               }
     }
}
