package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Binds TutorialFragment's views and click handling. Create it through newBuilder so arguments get
 * attached.
 */
public final class TutorialFragmentInjected
        extends TutorialFragment
        implements j.a.a.b.a_2,
        j.a.a.b.b_2 {
    
     private View rootView;
     private final j.a.a.b.c_2 injector = new j.a.a.b.c_2();

     public TutorialFragmentInjected() {
         new HashMap<>();
     }

     public static TutorialFragmentBuilder newBuilder() {
             return new TutorialFragmentBuilder();
     }

    @Override
    public <T extends View> T a(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The value returned here is passed back after super.onCreate, so the swap lasts only for
        // this call.
        j.a.a.b.c_2 previousInjector = 
            j.a.a.b.c_2.a(injector);
        injectMembers(savedInstanceState);
        super.onCreate(savedInstanceState);
        
        j.a.a.b.c_2.a(previousInjector);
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
        
        // Inflates tutorial_fragment only when the superclass supplies no view. attachToRoot is
        // false because the framework adds the view to the container.
        if (rootView == null) {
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
        
          // The grid is released together with the root view.
          gridView = null;
         
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Runs after the view exists, so lookups by ID in a(finder) succeed.
        injector.a((j.a.a.b.a_2) this);
    }
   
     private void injectMembers(Bundle savedInstanceState) {
        j.a.a.b.c_2.a((j.a.a.b.b_2) this);
    }

    /**
     * The order matters: initCategoryGrid needs gridView bound first.
     */
    @Override
    public void a(j.a.a.b.a_2 finder) {
         titleView = (android.widget.TextView) finder.a(
              R.id.title_cat
    );
         messageView = (android.widget.TextView) finder.a(
              R.id.message
    );
         gridView = (android.widget.GridView) finder.a(
              R.id.grid
    );
         if (gridView != null) {
             gridView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
                 @Override
                 public void onItemClick(android.widget.AdapterView<?> parent, android.view.View view, int position, long id) {  onItemToggled(position);
                 }
             }
            );
         }
        
        initCategoryGrid();
    }



     public static class TutorialFragmentBuilder
               extends j.a.a.a.c_2<TutorialFragmentBuilder, TutorialFragment> {
               public TutorialFragment a() {
                    TutorialFragment fragment = 
                        new TutorialFragmentInjected();
                    fragment.setArguments(a);
                    return fragment;
               }
     }
}
