package com.belritro.sonypicturesstore.views;

/*************************************************************************************************************
 *	Interface used by the keyboard to communicate with other objects.
 *	onTextChanged is fired every time the text contained in the keyboard 
 *	changes (every keypress).
 ************************************************************************************************************/

public interface KeyboardListener {
	/**
	 * Receives the full current text, not the change; also fired with an empty string after
	 * deletion.
	 */
	public void onTextChanged(String newText);
}
