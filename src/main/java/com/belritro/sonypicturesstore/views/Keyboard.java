/*
 * Provides an on-screen keyboard view that builds a text string from key clicks and reports each
 * change to a KeyboardListener. Construction inflates the key layout into this view. It then wires
 * every key to this view's click handler and to a shared focus handler that plays a sound. onClick
 * maps each key id to an append, a delete, or a change of the shift or caps-lock state; letters
 * are cased through getCasedString, and updateKeyLabels redraws the letter labels to match. The
 * text, the length limit and the two case flags are the shared state, and setKeyListener must be
 * called before any append or delete, since both call the listener directly.
 */
package com.belritro.sonypicturesstore.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belritro.sonypicturesstore.analytics.SoundManager;
import com.belritro.ultra720.R;

/**
 * Acts as the single click listener for every key, so all key handling goes through onClick by
 * view id.
 */
public class Keyboard extends LinearLayout
implements View.OnClickListener {
	/**
	 * Upper bound on text length checked by appendText; defaults to 100 and is changed by
	 * setMaxSize without validation, so 0 or a negative value blocks every append.
	 */
	private int maxLength = 100;
	/**
	 * One-shot upper case: set by the shift key and cleared by the next appendText, so it affects
	 * a single key press.
	 */
	private boolean shift = false;
	/**
	 * Persistent upper case toggled by the caps key; while it is set, the shift key is ignored.
	 */
	private boolean capsLock = false;
	/**
	 * The typed text; starts empty and is never null, because each change assigns a string.
	 */
	private String text = "";
	/**
	 * Receiver of every text change; null until setKeyListener is called.
	 */
	private KeyboardListener keyListener;
	
	public Keyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		inflateLayout(context);
	}

	public Keyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateLayout(context);
	}

	public Keyboard(Context context) {
		super(context);
		inflateLayout(context);
	}

	/**
	 * Inflates the key layout with attachToRoot true, so the keys become children of this view and
	 * findViewById on this view can reach them. bindListeners must run after this, since it looks
	 * up every key by id and would fail on a null view.
	 */
	private void inflateLayout(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.keyboard, this, true);
		bindListeners();
	}
	
	/**
	 * Redraws the letter labels only; digit, space and other keys keep their text. Each label is
	 * the string resource, upper-cased when either caps lock or shift is on, which is the same
	 * rule getCasedString uses, so labels and typed letters stay in step.
	 */
	private void updateKeyLabels(){
		boolean caps = (capsLock || shift);
		((TextView)findViewById(R.id.search_button_a)).setText((caps ? getResources().getString(R.string.search_button_a).toUpperCase() : getResources().getString(R.string.search_button_a)));
		((TextView)findViewById(R.id.search_button_b)).setText((caps ? getResources().getString(R.string.search_button_b).toUpperCase() : getResources().getString(R.string.search_button_b)));
		((TextView)findViewById(R.id.search_button_c)).setText((caps ? getResources().getString(R.string.search_button_c).toUpperCase() : getResources().getString(R.string.search_button_c)));
		((TextView)findViewById(R.id.search_button_d)).setText((caps ? getResources().getString(R.string.search_button_d).toUpperCase() : getResources().getString(R.string.search_button_d)));
		((TextView)findViewById(R.id.search_button_e)).setText((caps ? getResources().getString(R.string.search_button_e).toUpperCase() : getResources().getString(R.string.search_button_e)));
		((TextView)findViewById(R.id.search_button_f)).setText((caps ? getResources().getString(R.string.search_button_f).toUpperCase() : getResources().getString(R.string.search_button_f)));
		((TextView)findViewById(R.id.search_button_g)).setText((caps ? getResources().getString(R.string.search_button_g).toUpperCase() : getResources().getString(R.string.search_button_g)));
		((TextView)findViewById(R.id.search_button_h)).setText((caps ? getResources().getString(R.string.search_button_h).toUpperCase() : getResources().getString(R.string.search_button_h)));
		((TextView)findViewById(R.id.search_button_i)).setText((caps ? getResources().getString(R.string.search_button_i).toUpperCase() : getResources().getString(R.string.search_button_i)));
		((TextView)findViewById(R.id.search_button_j)).setText((caps ? getResources().getString(R.string.search_button_j).toUpperCase() : getResources().getString(R.string.search_button_j)));
		((TextView)findViewById(R.id.search_button_k)).setText((caps ? getResources().getString(R.string.search_button_k).toUpperCase() : getResources().getString(R.string.search_button_k)));
		((TextView)findViewById(R.id.search_button_l)).setText((caps ? getResources().getString(R.string.search_button_l).toUpperCase() : getResources().getString(R.string.search_button_l)));
		((TextView)findViewById(R.id.search_button_m)).setText((caps ? getResources().getString(R.string.search_button_m).toUpperCase() : getResources().getString(R.string.search_button_m)));
		((TextView)findViewById(R.id.search_button_n)).setText((caps ? getResources().getString(R.string.search_button_n).toUpperCase() : getResources().getString(R.string.search_button_n)));
		((TextView)findViewById(R.id.search_button_o)).setText((caps ? getResources().getString(R.string.search_button_o).toUpperCase() : getResources().getString(R.string.search_button_o)));
		((TextView)findViewById(R.id.search_button_p)).setText((caps ? getResources().getString(R.string.search_button_p).toUpperCase() : getResources().getString(R.string.search_button_p)));
		((TextView)findViewById(R.id.search_button_q)).setText((caps ? getResources().getString(R.string.search_button_q).toUpperCase() : getResources().getString(R.string.search_button_q)));
		((TextView)findViewById(R.id.search_button_r)).setText((caps ? getResources().getString(R.string.search_button_r).toUpperCase() : getResources().getString(R.string.search_button_r)));
		((TextView)findViewById(R.id.search_button_s)).setText((caps ? getResources().getString(R.string.search_button_s).toUpperCase() : getResources().getString(R.string.search_button_s)));
		((TextView)findViewById(R.id.search_button_t)).setText((caps ? getResources().getString(R.string.search_button_t).toUpperCase() : getResources().getString(R.string.search_button_t)));
		((TextView)findViewById(R.id.search_button_u)).setText((caps ? getResources().getString(R.string.search_button_u).toUpperCase() : getResources().getString(R.string.search_button_u)));
		((TextView)findViewById(R.id.search_button_v)).setText((caps ? getResources().getString(R.string.search_button_v).toUpperCase() : getResources().getString(R.string.search_button_v)));
		((TextView)findViewById(R.id.search_button_w)).setText((caps ? getResources().getString(R.string.search_button_w).toUpperCase() : getResources().getString(R.string.search_button_w)));
		((TextView)findViewById(R.id.search_button_x)).setText((caps ? getResources().getString(R.string.search_button_x).toUpperCase() : getResources().getString(R.string.search_button_x)));
		((TextView)findViewById(R.id.search_button_y)).setText((caps ? getResources().getString(R.string.search_button_y).toUpperCase() : getResources().getString(R.string.search_button_y)));
		((TextView)findViewById(R.id.search_button_z)).setText((caps ? getResources().getString(R.string.search_button_z).toUpperCase() : getResources().getString(R.string.search_button_z)));
	}
	
	/**
	 * Attaches this view as click listener, and one shared focus listener, to every key id; each
	 * id must exist in the inflated layout. Calling it again just replaces the same listeners.
	 */
	public void bindListeners(){
		findViewById(R.id.search_button_1).setOnClickListener(this);
		findViewById(R.id.search_button_2).setOnClickListener(this);
		findViewById(R.id.search_button_3).setOnClickListener(this);
		findViewById(R.id.search_button_4).setOnClickListener(this);
		findViewById(R.id.search_button_5).setOnClickListener(this);
		findViewById(R.id.search_button_6).setOnClickListener(this);
		findViewById(R.id.search_button_7).setOnClickListener(this);
		findViewById(R.id.search_button_8).setOnClickListener(this);
		findViewById(R.id.search_button_9).setOnClickListener(this);
		findViewById(R.id.search_button_0).setOnClickListener(this);
		findViewById(R.id.search_button_del).setOnClickListener(this);
		findViewById(R.id.search_button_q).setOnClickListener(this);
		findViewById(R.id.search_button_w).setOnClickListener(this);
		findViewById(R.id.search_button_e).setOnClickListener(this);
		findViewById(R.id.search_button_r).setOnClickListener(this);
		findViewById(R.id.search_button_t).setOnClickListener(this);
		findViewById(R.id.search_button_y).setOnClickListener(this);
		findViewById(R.id.search_button_u).setOnClickListener(this);
		findViewById(R.id.search_button_i).setOnClickListener(this);
		findViewById(R.id.search_button_o).setOnClickListener(this);
		findViewById(R.id.search_button_p).setOnClickListener(this);
		findViewById(R.id.search_button_caps).setOnClickListener(this);
		findViewById(R.id.search_button_a).setOnClickListener(this);
		findViewById(R.id.search_button_s).setOnClickListener(this);
		findViewById(R.id.search_button_d).setOnClickListener(this);
		findViewById(R.id.search_button_f).setOnClickListener(this);
		findViewById(R.id.search_button_g).setOnClickListener(this);
		findViewById(R.id.search_button_h).setOnClickListener(this);
		findViewById(R.id.search_button_j).setOnClickListener(this);
		findViewById(R.id.search_button_k).setOnClickListener(this);
		findViewById(R.id.search_button_l).setOnClickListener(this);
		findViewById(R.id.search_button_shift).setOnClickListener(this);
		findViewById(R.id.search_button_z).setOnClickListener(this);
		findViewById(R.id.search_button_x).setOnClickListener(this);
		findViewById(R.id.search_button_c).setOnClickListener(this);
		findViewById(R.id.search_button_v).setOnClickListener(this);
		findViewById(R.id.search_button_space).setOnClickListener(this);
		findViewById(R.id.search_button_b).setOnClickListener(this);
		findViewById(R.id.search_button_n).setOnClickListener(this);
		findViewById(R.id.search_button_m).setOnClickListener(this);
		findViewById(R.id.search_button_com).setOnClickListener(this);
		
		//Play a focus sound when a key receives focus
		OnFocusChangeListener focusListener = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Plays sound 4 only when a key gains focus, not when it loses it.
				if(hasFocus){
					SoundManager.getInstance().play(4);
				}
			}
		};
		// The same listener instance serves every key, so focusing any key plays the same sound.
		findViewById(R.id.search_button_1).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_2).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_3).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_4).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_5).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_6).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_7).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_8).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_9).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_0).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_del).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_q).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_w).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_e).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_r).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_t).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_y).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_u).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_i).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_o).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_p).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_caps).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_a).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_s).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_d).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_f).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_g).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_h).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_j).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_k).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_l).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_shift).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_z).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_x).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_c).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_v).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_space).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_b).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_n).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_m).setOnFocusChangeListener(focusListener);
		findViewById(R.id.search_button_com).setOnFocusChangeListener(focusListener);
	}
	
	//Appends a key's text, up to the maximum length; any key press releases shift
	public void appendText(String key){
		// Shift is released before the append, but the caller has already cased the key string
		// while shift was still on. With shift on, pressing the a key passes "A" here, and the
		// labels then return to lower case.
		shift = false;
		updateKeyLabels();

		// The check uses the length before appending, so a key string longer than one character
		// added at length 99 (with the default 100) goes in whole. At 100 or more the key is
		// dropped, but the listener is still notified with the unchanged text.
		if(text.length() < maxLength){
			text += key;
		}
		
		//Notify the listener of the text change
		this.keyListener.onTextChanged(text);
	}
	
	/**
	 * Removes the last character: "abc" becomes "ab", while a text of length 1 or 0 becomes empty
	 * through clearText. The listener is notified in every case, even when the text was already
	 * empty.
	 */
	public void deleteLast(){
		if(this.text.length() < 2){
			this.clearText();
		}
		else{
			this.text = this.text.substring(0, this.text.length() - 1);
		}
		
		this.keyListener.onTextChanged(text);
	}
	
	/**
	 * Returns the string resource for res, upper-cased when caps lock or shift is on. Letter keys
	 * use it so that the inserted letter matches the label drawn by updateKeyLabels.
	 */
	public String getCasedString(int res){
		String label = getResources().getString(res);
		return (capsLock || shift) ? label.toUpperCase() : label;
	}
	
	/**
	 * Makes a key both disabled and unfocusable, so it takes no clicks and focus navigation skips
	 * it; its listeners stay attached. Lookup is by id inside this view, so keyId must be one of
	 * the inflated keys.
	 */
	public void disableKey(int keyId){
		this.findViewById(keyId).setEnabled(false);
		this.findViewById(keyId).setFocusable(false);
	}
	
	/**
	 * Empties the text without notifying the listener; deleteLast notifies after calling it, but
	 * direct callers get no onTextChanged call.
	 */
	public void clearText(){
		this.text = "";
	}
	
	/**
	 * Sets only the flag. The caps key's selected state is not refreshed here, and the letter
	 * labels change only on the next key that goes through appendText or on a caps press. Letters
	 * typed in the meantime are still upper-cased by getCasedString.
	 */
	public void enableCapsLock(){
		this.capsLock = true;
	}
	
	@Override
	public void onClick(View v) {
		// Plays sound 2 on every click before the key is handled, including presses that change
		// nothing, such as shift while caps lock is on.
		SoundManager.getInstance().play(2);
		
		// Digits and the com key insert their resource text as is, space inserts a literal blank,
		// letters go through getCasedString, and del, caps and shift change state instead of
		// appending.
		switch(v.getId()){
			case R.id.search_button_1: appendText(getResources().getString(R.string.search_button_1)); break;
			case R.id.search_button_2: appendText(getResources().getString(R.string.search_button_2)); break;
			case R.id.search_button_3: appendText(getResources().getString(R.string.search_button_3)); break;
			case R.id.search_button_4: appendText(getResources().getString(R.string.search_button_4)); break;
			case R.id.search_button_5: appendText(getResources().getString(R.string.search_button_5)); break;
			case R.id.search_button_6: appendText(getResources().getString(R.string.search_button_6)); break;
			case R.id.search_button_7: appendText(getResources().getString(R.string.search_button_7)); break;
			case R.id.search_button_8: appendText(getResources().getString(R.string.search_button_8)); break;
			case R.id.search_button_9: appendText(getResources().getString(R.string.search_button_9)); break;
			case R.id.search_button_0: appendText(getResources().getString(R.string.search_button_0)); break;
			case R.id.search_button_del: deleteLast(); break;
			case R.id.search_button_q: appendText(getCasedString(R.string.search_button_q)); break;
			case R.id.search_button_w: appendText(getCasedString(R.string.search_button_w)); break;
			case R.id.search_button_e: appendText(getCasedString(R.string.search_button_e)); break;
			case R.id.search_button_r: appendText(getCasedString(R.string.search_button_r)); break;
			case R.id.search_button_t: appendText(getCasedString(R.string.search_button_t)); break;
			case R.id.search_button_y: appendText(getCasedString(R.string.search_button_y)); break;
			case R.id.search_button_u: appendText(getCasedString(R.string.search_button_u)); break;
			case R.id.search_button_i: appendText(getCasedString(R.string.search_button_i)); break;
			case R.id.search_button_o: appendText(getCasedString(R.string.search_button_o)); break;
			case R.id.search_button_p: appendText(getCasedString(R.string.search_button_p)); break;
			// Toggles caps lock, shows its state through the key's selected flag, and drops any
			// pending shift, so turning caps off returns to lower case rather than to a leftover
			// shift.
			case R.id.search_button_caps: 
				capsLock = !capsLock; 
				v.setSelected(capsLock); 
				shift = false;
				updateKeyLabels();
				break;
			case R.id.search_button_a: appendText(getCasedString(R.string.search_button_a)); break;
			case R.id.search_button_s: appendText(getCasedString(R.string.search_button_s)); break;
			case R.id.search_button_d: appendText(getCasedString(R.string.search_button_d)); break;
			case R.id.search_button_f: appendText(getCasedString(R.string.search_button_f)); break;
			case R.id.search_button_g: appendText(getCasedString(R.string.search_button_g)); break;
			case R.id.search_button_h: appendText(getCasedString(R.string.search_button_h)); break;
			case R.id.search_button_j: appendText(getCasedString(R.string.search_button_j)); break;
			case R.id.search_button_k: appendText(getCasedString(R.string.search_button_k)); break;
			case R.id.search_button_l: appendText(getCasedString(R.string.search_button_l)); break;
			// Toggles shift only when caps lock is off; with caps lock on, the press does nothing
			// beyond the click sound. Pressing shift twice turns it back off before any letter is
			// typed.
			case R.id.search_button_shift: 
				if(!capsLock){
					shift = !shift; 
					updateKeyLabels();
				}
				break;
			case R.id.search_button_z: appendText(getCasedString(R.string.search_button_z)); break;
			case R.id.search_button_x: appendText(getCasedString(R.string.search_button_x)); break;
			case R.id.search_button_c: appendText(getCasedString(R.string.search_button_c)); break;
			case R.id.search_button_v: appendText(getCasedString(R.string.search_button_v)); break;
			case R.id.search_button_space: appendText(" "); break;
			case R.id.search_button_b: appendText(getCasedString(R.string.search_button_b)); break;
			case R.id.search_button_n: appendText(getCasedString(R.string.search_button_n)); break;
			case R.id.search_button_m: appendText(getCasedString(R.string.search_button_m)); break;
			case R.id.search_button_com: appendText(getResources().getString(R.string.search_button_com)); break;
		}
	}
	
	/******************************************************************
	 *	Mutators
	 ******************************************************************/
	
	public void setKeyListener(KeyboardListener listener){
		// Must be set before the first key that appends or deletes, since appendText and
		// deleteLast call the listener directly.
		this.keyListener = listener;
		
	}
	
	/**
	 * Takes effect on later appends only; text already longer than the new limit is kept, and
	 * deletes still work.
	 */
	public void setMaxSize(int length){
		this.maxLength = length;
	}
}
