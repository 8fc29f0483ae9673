/*
 * Shows a pop-up before a level starts, centred in its parent. It stacks a text label, an image
 * label and a "Tap to start" prompt under a "Level N" title. show() fills in and reveals the
 * frame. layout() centres the three labels with 10-pixel gaps, resizes the frame and centres it in
 * the parent.
 */
package net.ellarix.snowball.gui;

import de.matthiasmann.twl.Event;

import net.ellarix.snowball.Game;

public class StartLevelFrame extends InGameFrame {

	private final Label mText;
	private final Label mImage;
	private final Label mInstruction;

	public StartLevelFrame() {
		
		setTheme("startlevelframe");

		mText = new Label();
		add(mText);
		
  	    mInstruction = new Label("Tap to start");
  	    mInstruction.setTheme("instruction");
  	    add(mInstruction);
  	    
  	    // Small screens swap in smaller themes after the labels are created.
  	    if (Game.getScreenType() == Game.ScreenType.Small) {
  	    	mText.setTheme("label-small");
  	    	mInstruction.setTheme("instruction-small");
  	    }

		mImage = new Label();
		// The image label shows its picture through its theme, so it starts with the plain label
		// theme.
		mImage.setTheme("/label");
		add(mImage);

		
	}

	@Override
	protected void layout() {
		int y = getInnerY();
		int x = getInnerWidth() / 2 + getInnerX();

		Widget.adjustSize(mText,mImage,mInstruction);
		
		Widget.layoutDownCentred(x, y, 10, mText, mImage, mInstruction);

		// The frame is resized before centring, so the centring below uses the new size.
		adjustSize();

		x = getParent().getInnerWidth() / 2 - getWidth() / 2 + getParent().getInnerX();
		y = getParent().getInnerHeight() / 2 - getHeight() / 2 + getParent().getInnerY();
		setPosition(x, y);
	}

	@Override
	public int getPreferredInnerHeight() {
		// Must match the 10-pixel gaps used by layoutDownCentred in layout().
		return mText.getHeight() + 10 + mImage.getHeight() + 10 + mInstruction.getHeight();
	}

	/**
	 * Displays the given text and image on this frame; the level is shown in
	 * the frame title.
	 */
	public void show(String level, String text, String imageName) {

		StringBuilder sb = new StringBuilder();
		sb.append("Level ").append(level);

		setTitle(sb.toString());
		sb.delete(0, sb.length());

		// The text
		mText.setText(text);

		sb.delete(0, sb.length());

		// The Image
		if (imageName != null) {
			// A null name restores the plain label theme, showing no picture. reapplyTheme() makes
			// the new theme take effect now.
			mImage.setTheme(imageName);
		} else {
			mImage.setTheme("/label");
		}
		mImage.reapplyTheme();

		setVisible(true);
		requestKeyboardFocus();
		invalidateLayout();
	}

	/**
	 * Will dismiss the StartLevel frame from the GUI
	 */
	public void hide() {
		setVisible(false);
	}

	/**
	 * Event handler; handles no events itself.
	 */
	@Override
	protected boolean handleEvent(Event evt) {
		return false;
	}
}
