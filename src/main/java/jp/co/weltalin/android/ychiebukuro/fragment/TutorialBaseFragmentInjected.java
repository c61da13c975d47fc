/*
 * Concrete tutorial base fragment whose job is to supply a layout. onCreateView inflates
 * tutorial_base_fragment when the superclass returns no view, and rootView backs
 * internalFindViewById until onDestroyView clears it. onCreate still swaps its private notifier in
 * around the base onCreate, and onViewCreated fires it, but this class registers no listener on
 * it.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Implements only HasViews, so there is no onViewChanged(HasViews) override and nothing is bound or read.
 */
public final class TutorialBaseFragmentInjected
        extends TutorialBaseFragment
        implements org.androidannotations.api.view.HasViews {
    
     private View rootView;
     private final org.androidannotations.api.view.OnViewChangedNotifier injector = new org.androidannotations.api.view.OnViewChangedNotifier();

     public TutorialBaseFragmentInjected() {
     }

     /**
      * Returns a builder whose build() hands back this subclass, typed as TutorialBaseFragment.
      */
     public static TutorialBaseFragmentBuilder newBuilder() {
             return new TutorialBaseFragmentBuilder();
     }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is current only while the base onCreate runs; then the previous one is
        // restored.
        org.androidannotations.api.view.OnViewChangedNotifier previousInjector = 
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector);
        // Has no body, so no arguments are read and nothing is registered here.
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
            // attachToRoot is false, because the fragment framework adds the returned view to the
            // container.
            rootView = inflater.inflate(
                  R.layout.tutorial_base_fragment
                    ,container, 
                false);
        }
        return rootView;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // No cast is needed because this class implements only HasViews.
        injector.notifyViewChanged(this);
    }
   
     private void injectMembers(Bundle savedInstanceState) {
    }



     public static class TutorialBaseFragmentBuilder
               extends org.androidannotations.api.builder.FragmentBuilder<TutorialBaseFragmentBuilder, TutorialBaseFragment> {
               /**
                * The args Bundle is attached as is, though this class reads nothing from it.
                */
               public TutorialBaseFragment build() {
                    TutorialBaseFragment fragment = 
                        new TutorialBaseFragmentInjected();
                    fragment.setArguments(args);
                    return fragment;
               }
     }
}
