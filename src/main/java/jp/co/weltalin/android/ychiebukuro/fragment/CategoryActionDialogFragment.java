package jp.co.weltalin.android.ychiebukuro.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;

import jp.co.weltalin.android.ychiebukuro.R;

/**
 * Reads the keyword and category for ActionDialogFragment, binds its message and its three
 * buttons, then fills in the text.
 */
public final class CategoryActionDialogFragment
        extends ActionDialogFragment
        implements j.a.a.b.a_2,
        j.a.a.b.b_2 {
    
     private View rootView;
     private final j.a.a.b.c_2 injector = new j.a.a.b.c_2();

     public CategoryActionDialogFragment() {
         new HashMap<>();
     }

     public static CategoryActionDialogFragmentBuilder newBuilder() {
             return new CategoryActionDialogFragmentBuilder();
     }

    @Override
    public <T extends View> T a(int id) {
        return rootView == null ? null : (T) rootView.findViewById(id);
    }


    /**
     * The "category" key fills keyword. Without it, keyword stays null. categoryId stays 0 when
     * "did" is absent.
     */
    private void readArguments() {
        Bundle arguments_ = getArguments();
        if (arguments_!= null) {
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
        j.a.a.b.c_2 previousInjector = 
            j.a.a.b.c_2.a(injector);
        // Arguments are read before super.onCreate, so keyword and categoryId are set before the
        // view is built.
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
        
        if (rootView == null) {
            // category_action_dialog_fragment is inflated when the superclass returns no view.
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
        
          // Only messageView is a field. The buttons are held as locals inside a(finder).
          messageView = null;
        
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Binding waits for the created view so that button lookups resolve.
        injector.a((j.a.a.b.a_2) this);
    }
   
     private void injectMembers(Bundle savedInstanceState) {
        j.a.a.b.c_2.a((j.a.a.b.b_2) this);
        
        readArguments();
    }

    /**
     * A button that is missing from the layout simply gets no listener.
     */
    @Override
    public void a(j.a.a.b.a_2 finder) {
         messageView = (android.widget.TextView) finder.a(
              R.id.category_action_message
    );
         
        
         android.view.View action_dialog_ok_button = finder.a(
              R.id.action_dialog_ok_button
    );
         
        
         android.view.View action_dialog_cancel_button = finder.a(
              R.id.action_dialog_cancel_button
    );
         
        
         android.view.View action_dialog_suppress_button = finder.a(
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
        
        // Must come after messageView is bound. It formats keyword into action_dialog_message.
        updateMessage();
    }



     /**
      * Builds the dialog with keys "category" and "did", which match readArguments.
      */
     public static class CategoryActionDialogFragmentBuilder
               extends j.a.a.a.c_2<CategoryActionDialogFragmentBuilder, ActionDialogFragment> {
               public ActionDialogFragment a() {
                    ActionDialogFragment fragment = 
                        new CategoryActionDialogFragment();
                    fragment.setArguments(a);
                    return fragment;
               }
            public CategoryActionDialogFragmentBuilder setCategory(String category) {
                    a.putString("category", (String)category);
                    return this;
            }
            public CategoryActionDialogFragmentBuilder setCategoryId(long categoryId) {
                    a.putLong("did", (long)categoryId);
                    return this;
            }
     }
}
