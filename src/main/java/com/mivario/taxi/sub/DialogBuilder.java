/*
 * Builds the app's styled dialogs in place of the platform alert builder. The setters only store a
 * title, a message or custom view, button texts with their listeners, and flags; create() then
 * applies them to an inflated layout. Each button that has text gets a View listener, which calls
 * the stored DialogInterface listener and then decides whether to dismiss, reading keepOpen from
 * this builder at click time. Buttons without text are hidden, and the dividers and background are
 * adjusted to the number of buttons left. Text resources are resolved through the context as each
 * setter runs.
 */
package com.mivario.taxi.sub;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivario.taxi.app.R;

public class DialogBuilder {
	
    private Context context;
    private String title;
    /**
     * A message takes precedence; the custom view is used only when no message is set.
     */
    private CharSequence message;
    private View customView;
    
    private String positiveText;
    private String negativeText;
    private String neutralText;
    
    /**
     * Package-private so the button listeners can read them; a null listener means that button
     * only dismisses the dialog.
     */
    DialogInterface.OnClickListener positiveListener;
    DialogInterface.OnClickListener negativeListener;
    DialogInterface.OnClickListener neutralListener;

    /**
     * Defaults to dialog_common; any layout passed to setLayout is searched for the same view ids.
     */
    private int layoutResId;

    private boolean cancelable;
    private boolean canceledOnTouchOutside;
    /**
     * When true, a button that has a listener leaves dismissal to that listener.
     */
    boolean keepOpen;
    
    public DialogBuilder(Context context) {
        this.context = context;
        this.cancelable = true;
        // By default the dialog can be cancelled with back but not by touching outside it.
        this.canceledOnTouchOutside = false;
        this.layoutResId = R.layout.dialog_common;
    }
    
    public StyledDialog create() {
        StyledDialog dialog;
        LayoutInflater inflater =
            (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                
        dialog = new StyledDialog(this.context, R.style.Common_Dialog_Window);
        View layout = inflater.inflate(layoutResId, null);
        dialog.addContentView( layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) );
        
        if (layout == null) {
        	dialog = null;
        }
        else{ 
        	((TextView) layout.findViewById(R.id.title)).setText(title);
        	
        	// Counts the visible buttons to choose the divider and background treatment below.
        	int buttonsCount = 0;
        	Button b = (Button) layout.findViewById(R.id.positiveButton);
        	if(this.positiveText != null){
        		buttonsCount++;
        		b.setText(this.positiveText);
        		b.setOnClickListener( new PositiveClickListener( this, dialog ) );
        	}
        	else
        		b.setVisibility(View.GONE);
        	
        	b = (Button) layout.findViewById(R.id.neutralButton);
        	if(this.neutralText != null){
        		buttonsCount++;
        		b.setText(this.neutralText);
        		b.setOnClickListener( new NeutralClickListener( this, dialog ) );
        	}
        	else
        		b.setVisibility(View.GONE);
        	
        	b = (Button) layout.findViewById(R.id.negativeButton);
        	if(this.negativeText != null){
        		buttonsCount++;
        		b.setText(this.negativeText);
        		b.setOnClickListener( new NegativeClickListener( this, dialog ) );
        	}
        	else
        		b.setVisibility(View.GONE);
        	
        	View divider1 = layout.findViewById(R.id.positiveNeutralDivider);
        	View divider2 = layout.findViewById(R.id.negativeNeutralDivider);
        	// b must be fetched again here because, after the three checks above, it holds the
        	// negative button.
        	if(buttonsCount == 1){
        		// a single button gets the fully rounded background and no dividers
        		if(this.positiveText != null)
	        		b = (Button) layout.findViewById(R.id.positiveButton);
	        	else if(this.neutralText != null)
	        		b = (Button) layout.findViewById(R.id.neutralButton);
	        	else
	        		b = (Button) layout.findViewById(R.id.negativeButton);
	        	
	        	b.setBackgroundResource( R.drawable.selector_bg_white_rounded_min_s);
	        	
	        	divider1.setVisibility(View.GONE);
	        	divider2.setVisibility(View.GONE);
        	}
        	else{
        		// With several buttons, the positive-neutral divider shows whenever positive is
        		// present, and the negative-neutral divider only when both negative and neutral
        		// are present; positive plus negative therefore shows only the first.
        		if(this.positiveText != null){
        			divider1.setVisibility( View.VISIBLE );
            	}
        		else{
        			divider1.setVisibility( View.GONE );
        		}
        		
        		if(this.negativeText != null && this.neutralText != null){
        			divider2.setVisibility( View.VISIBLE );
            	}
        		else{
        			divider2.setVisibility( View.GONE );
        		}
        	}
        	
        	// The message goes into the layout's message view. Otherwise the content container's
        	// children are replaced by the custom view.
        	if (this.message != null) {
        		((TextView) layout.findViewById(R.id.message)).setText(this.message);
        	} 
        	else if (this.customView != null) {
        		LinearLayout content = (LinearLayout) layout.findViewById(R.id.content);
        		content.removeAllViews();
        		content.addView(this.customView, new ViewGroup.LayoutParams(
	                        ViewGroup.LayoutParams.WRAP_CONTENT,
	                        ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        	 
           dialog.setContentView(layout);
           dialog.setCancelable(this.cancelable);
           dialog.setCanceledOnTouchOutside(this.canceledOnTouchOutside);
        }
        return dialog;
    }

    public DialogBuilder setTitle(int title) {
        // getText returns a CharSequence, and this cast requires a plain, unstyled string
        // resource.
        this.title = (String) context.getText(title);
        return this;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
    
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
		this.canceledOnTouchOutside = canceledOnTouchOutside;
	}

    public DialogBuilder setMessage(int message) {
        // Unlike the String fields used for the title and buttons, this keeps any styling in the
        // resource.
        this.message = context.getText(message);
        return this;
    }

    public DialogBuilder setMessage(CharSequence message) {
        this.message = message;
        return this;
    }

    public DialogBuilder setView(View view) {
        this.customView = view;
        return this;
    }
    
    public DialogBuilder setLayout(int layoutResId) {
        this.layoutResId = layoutResId;
        return this;
    }

    /**
     * A null listener still shows the button, which then simply dismisses the dialog.
     */
    public DialogBuilder setPositiveButton(int textResId,
        final DialogInterface.OnClickListener listener) 
    {
    	this.positiveText = (String) context.getText(textResId);
    	this.positiveListener = listener;
        return this;
    }
    
    public DialogBuilder setNegativeButton(int textResId,
            final DialogInterface.OnClickListener listener) 
	{
    	this.negativeText = (String) context.getText(textResId);
    	this.negativeListener = listener;
        return this;
	}
	 
    public DialogBuilder setNeutralButton(int textResId,
            final DialogInterface.OnClickListener listener) 
	{
    	this.neutralText = (String) context.getText(textResId);
    	this.neutralListener = listener;
        return this;
	}
    
    /**
     * The button listeners read this at click time; it is not copied during create.
     */
    public DialogBuilder setKeepOpen(boolean keep)
    {
    	this.keepOpen = keep;
    	return this;
    }
}
