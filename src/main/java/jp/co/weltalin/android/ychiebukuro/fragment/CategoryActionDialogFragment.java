/*
 * Concrete form of the action dialog. The nested builder stores the keyword and category ID in the
 * arguments Bundle, and the fragment reads them back, inflates its layout, binds views and wires
 * the three buttons. onCreate reads the arguments and registers this fragment as a view-change
 * listener before the base onCreate creates the preference store. onCreateView keeps rootView for
 * lookups, and onViewCreated fires the notifier, which calls onViewChanged; that finds the message
 * view and buttons and ends by filling the message. onDestroyView drops the view references, so
 * lookups return null until the next view is created.
 */
package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;


import jp.co.weltalin.android.ychiebukuro.R;

public final class CategoryActionDialogFragment
        extends ActionDialogFragment
        implements org.androidannotations.api.view.HasViews,
        org.androidannotations.api.view.OnViewChangedListener {
    
     private View rootView;
     /**
      * Per-instance notifier; onCreate makes it current just long enough for this fragment to
      * register itself on it.
      */
     private final org.androidannotations.api.view.OnViewChangedNotifier injector = new org.androidannotations.api.view.OnViewChangedNotifier();

     public CategoryActionDialogFragment() {
     }

     /**
      * Entry point for creating the dialog with its arguments; call build() after the setters.
      */
     public static CategoryActionDialogFragmentBuilder newBuilder() {
             return new CategoryActionDialogFragmentBuilder();
     }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so callers get null rather
        // than an exception outside the view's lifetime.
        return rootView == null ? null : (T) rootView.findViewById(id);
    }


    private void readArguments() {
        Bundle arguments_ = getArguments();
        if (arguments_!= null) {
            // Keys must match the builder's: "category" fills keyword and "did" fills categoryId.
            // A missing key or a null Bundle leaves null and 0.
            if (arguments_.containsKey("category")) {
                keyword= arguments_.getString("category");
            }
            if (arguments_.containsKey("did")) {
                categoryId= arguments_.getLong("did");
            }
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // registerOnViewChangedListener adds to whichever notifier is current, so this one is
        // swapped in first and the previous one is restored after super.onCreate returns.
        org.androidannotations.api.view.OnViewChangedNotifier previousInjector = 
            org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(injector);
        // Arguments are read before the base onCreate, so keyword and categoryId are set before
        // any view is created.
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
            // Falls back to the dialog's own layout when the superclass supplies no view;
            // attachToRoot is false because the fragment framework attaches it.
            rootView = inflater.inflate(
                  R.layout.category_action_dialog_fragment
                    ,container, 
                false);
        }
        return rootView;
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        
          // Only messageView is a field. The buttons are held as locals inside onViewChanged(HasViews).
          messageView = null;
        
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Triggers onViewChanged on the registered listeners now that rootView is set.
        injector.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }
   
     private void injectMembers(Bundle savedInstanceState) {
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
        
        readArguments();
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews finder) {
         messageView = (android.widget.TextView) finder.internalFindViewById(
              R.id.category_action_message
    );
         
        
         // The buttons stay local, and each is wired only if its ID exists in the layout.
         android.view.View action_dialog_ok_button = finder.internalFindViewById(
              R.id.action_dialog_ok_button
    );
         
        
         android.view.View action_dialog_cancel_button = finder.internalFindViewById(
              R.id.action_dialog_cancel_button
    );
         
        
         android.view.View action_dialog_suppress_button = finder.internalFindViewById(
              R.id.action_dialog_suppress_button
    );
         
     
 		if (action_dialog_ok_button != null) {
 		    action_dialog_ok_button.setOnClickListener(
               new android.view.View.OnClickListener() {
 		          @Override
           		  public void onClick(android.view.View view) {
 		              onConfirmClicked();
 		          }
 		    });
 		}
        
     
 		if (action_dialog_cancel_button != null) {
 		    action_dialog_cancel_button.setOnClickListener(
               new android.view.View.OnClickListener() {
 		          @Override
           		  public void onClick(android.view.View view) {
 		              onCancelClicked();
 		          }
 		    });
 		}
        
     
 		if (action_dialog_suppress_button != null) {
 		    action_dialog_suppress_button.setOnClickListener(
               new android.view.View.OnClickListener() {
 		          @Override
           		  public void onClick(android.view.View view) {
 		              onSuppressClicked();
 		          }
 		    });
 		}
        
        // Runs last, after messageView is bound, since updateMessage writes into it.
        updateMessage();
    }



     /**
      * Collects values in the inherited args Bundle under the same keys readArguments expects. For
      * example, setCategory("q").setCategoryId(5).build() gives a dialog whose keyword is "q" and
      * whose categoryId is 5.
      */
     public static class CategoryActionDialogFragmentBuilder
               extends org.androidannotations.api.builder.FragmentBuilder<CategoryActionDialogFragmentBuilder, ActionDialogFragment> {
               public ActionDialogFragment build() {
                    ActionDialogFragment fragment = 
                        new CategoryActionDialogFragment();
                    fragment.setArguments(args);
                    return fragment;
               }
            public CategoryActionDialogFragmentBuilder setCategory(String category) {
                    args.putString("category", (String)category);
                    return this;
            }
            public CategoryActionDialogFragmentBuilder setCategoryId(long categoryId) {
                    args.putLong("did", (long)categoryId);
                    return this;
            }
     }
}
