/*
 * Keyboard-input field that never draws itself. It mirrors its text and cursor into AsuraLib and
 * ends native text input on done or back. init attaches a watcher that pushes the contents of
 * AsuraInput.m_xEditBox after every edit, and an editor listener that ends input on done or
 * unspecified actions.
 */
package com.velsatia.asura;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

public class AsuraEditText extends EditText {
	
	public AsuraEditText( Context context ) {
        super(context);
        init();
    }

    public AsuraEditText( Context context, AttributeSet attrs ) {
        super(context, attrs);
        init();
    }

    public AsuraEditText( Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override 
    public void draw( Canvas canvas ){
        // Intentionally draws nothing
    }
    
    /**
     * Run by every constructor, so each instance gets the single-line setup and both listeners.
     */
    void init( )
    {
    	setSingleLine( true );
    	setVisibility( VISIBLE );
    	setGravity( Gravity.BOTTOM );

        TextWatcher textWatcher = new TextWatcher() {
	        @Override
	        public void beforeTextChanged( CharSequence s, int start, int count, int after ) {}
	
	        @Override
	        public void onTextChanged( CharSequence s, int start, int before, int count ) {}
	
	        @Override
	        public void afterTextChanged( Editable s ) {
	        	// Reads AsuraInput.m_xEditBox instead of the changed text, and does nothing while
	        	// that field is null.
	        	if( AsuraInput.m_xEditBox != null ){
	        		AsuraLib.setTextBuffer( AsuraInput.m_xEditBox.getText().toString(), AsuraInput.m_xEditBox.getSelectionStart() );
	            }
	        }
	    };
	
	    OnEditorActionListener editorActionListener = new OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction( TextView xView, int actionId, KeyEvent event ) {
	        	
	        	if ( (actionId == EditorInfo.IME_ACTION_UNSPECIFIED) || (actionId == EditorInfo.IME_ACTION_DONE) ) {
	        		AsuraLib.endTextInput();
	        	}
	        	// Returning true consumes every editor action, including ones that do not end
	        	// input, so the default handling is never run.
	        	return true;
	        }
	    };
	
	    addTextChangedListener( textWatcher );
	    setOnEditorActionListener( editorActionListener );
    }

    /**
     * A back press ends text input before the keyboard acts on it. The event still goes to super,
     * so the keyboard's own back handling still runs.
     */
    @Override
    public boolean dispatchKeyEventPreIme( KeyEvent event ) {
        // user has hit back we want to treat this as a return
        if( event.getAction() == KeyEvent.ACTION_DOWN &&
        		event.getKeyCode() == KeyEvent.KEYCODE_BACK ){
        	
        	AsuraLib.endTextInput();
        }
        return super.dispatchKeyEventPreIme( event );
    }
}
