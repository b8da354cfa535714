/*
 * Base element of a property-driven UI tree. initProperties takes geometry, colors, images and
 * flags from a named class element, lets the element's own properties override them, and splits
 * the colors into channels. reCalcPos scales design coordinates to the screen once, and
 * getAnchorPos turns x, y and the anchor bits into a drawing origin while setting xScr and yScr,
 * which isContained uses for hit testing. Parent links carry invalidation upward and lead to the
 * root container and its UiEngine, which runs the onClick and onVisible command strings. A touch
 * released within 850 ms of going down is handled by onKey as KEY_FIRE.
 */
package com.lanvetor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.util.StringUtils;

import java.io.InputStream;

/**
 * User Interface Element class
 */
public class UiElement extends UiObject{

	/**
	 * Set on ACTION_DOWN and compared against on ACTION_UP to tell a click from a long press.
	 */
	public long clickTime = 0;

	/**
	 * Colors are read as 0xRRGGBB hex values; initProperties fills the channel fields from them
	 * with alpha fixed at 0xff.
	 */
	public int borderColor, 
    borA, borR, borG, borB,
    fillColor, 
    fillA, fillR, fillG, fillB;
	/**
	 * recalc guards reCalcPos, so once it is true, later x, y, width or height values set through
	 * setProperty are used as given and are not scaled again.
	 */
	public boolean repaint = true, 
	relayout = true, 
	recalc = false,
	border = false, 
	transparent = false;
	public int x=0, y=0,
	width = 0, height = 0;
	public boolean disabled = false, aspectratio = false,
	focusable = false,
	isSelected = false;
	public String text, fileName = "", imgFile="", imgSelectedFile="", imgCheckedFile="";
	/**
	 * xScr and yScr start as the scaled x and y, but getAnchorPos overwrites them with the
	 * anchored top-left corner; isContained pairs them with width and height.
	 */
	public int xScr = 0, yScr = 0, hScr = 0, wScr = 0,
	displaceX = 0, 		/* offset of drawing image */
	displaceY = 0,
	elementStartX = 0,	/* start of first element (button, menu item..) */
	elementStartY = 0;
	public String onClick = "", onVisible = "", className = "";
	public UiClass uiClass = null;
	public MyPaint paint = new MyPaint();

	public boolean xAutoInit = true, yAutoInit = true,
				wAutoInit = true, hAutoInit = true;

	/**
	 * Bit flags: RELATIVE_X lets reCalcPos scale x and RELATIVE_Y lets it scale y.
	 */
	public int position = UiConst.RELATIVE_X | UiConst.RELATIVE_Y;  					/* coordinates relative to which positions (top, center, right, left..) */

	/**
	 * Bit flags: RELATIVE_W scales width, RELATIVE_H scales height; UiImage also reads FIX_WIDTH
	 * and FIX_HEIGHT to force the bitmap's own size.
	 */
	public int strech = UiConst.RELATIVE_W | UiConst.RELATIVE_H;							/* width, height scaled from the design size to the screen size */

	/**
	 * Bit flags: TOP/VCENTER/BOTTOM and LEFT/HCENTER/RIGHT; the lowest set bit in each group wins.
	 */
	public int anchor = UiConst.TOP | UiConst.LEFT;								/* relative to which element edge drawing image must aligned */

	/**
	 * These are evaluated when the object is constructed, before initProperties runs.
	 */
	public int fontStyle = getConstProperty("style", UiConst.STYLE_PLAIN),
	fontSize = getConstProperty("size", UiConst.SIZE_SMALL),
	fontFace = getConstProperty("face", UiConst.FACE_SYSTEM);
	/**
	 * timerTickCount holds the milliseconds elapsed since timerTickStart, updated by onTimer.
	 */
	public long timerTickCount = 0, timerTickStart = 0, initTime = 0;
	public UiContainer parent = null;
	public boolean haveData = false;

	public UiElement() {
	}

	public UiElement(String elemType) {
		properties.put("elemtype", elemType);
	}

	@Override
	public void initProperties() {
		super.initProperties();
		className = getProperty("class");
		uiClass = null;
		// The class lookup needs a parent, because getContainer casts this element to UiContainer
		// when it has none.
		if (!className.equals("") && parent != null) {
			uiClass = (UiClass)getContainer().getElemByName(className);
			// Class values act as defaults: each getter below falls back to the current field, so
			// the element's own properties override whatever the class supplied.
			if (uiClass != null) {
				this.x = uiClass.getIntProperty("x");
				this.y = uiClass.getIntProperty("y");
				this.width = uiClass.getIntProperty("width");
				this.height = uiClass.getIntProperty("height");
				borderColor = uiClass.getHexProperty("bordercolor");
				fillColor = uiClass.getHexProperty("fillcolor");
				imgFile = uiClass.getFileProperty("imgfile", imgFile);
				imgSelectedFile = uiClass.getFileProperty("imgselectedfile", imgSelectedFile);
				imgCheckedFile = uiClass.getFileProperty("imgcheckedfile", imgCheckedFile);
				disabled = uiClass.getBoolProperty("disabled", disabled);
				aspectratio = uiClass.getBoolProperty("aspectratio", aspectratio);
				position = uiClass.getPosition("position", position);
				anchor = uiClass.getAnchor("anchor", anchor);
				strech = uiClass.getStrech("strech", strech);
			}
		}
		x = getIntProperty("x", x);
		y = getIntProperty("y", y);
		width = getIntProperty("width", width);
		height = getIntProperty("height", height);
		elementStartX = getIntProperty("elementstartx", elementStartX);
		elementStartY = getIntProperty("elementstarty", elementStartY);
		displaceX = getIntProperty("displacex", displaceX);
		displaceY = getIntProperty("displacey", displaceY);
		border = getBoolProperty("border", border);
		transparent = getBoolProperty("transparent", transparent);
		borderColor = getHexProperty("bordercolor", borderColor);
		fillColor = getHexProperty("fillcolor", fillColor);
		// Example: fillColor 0x336699 gives R 0x33, G 0x66, B 0x99; any alpha byte in the hex
		// value is dropped because A is forced to 0xff.
		fillA = 0xff;
		fillB = fillColor & 0x000000ff;
		fillG = (fillColor & 0x0000ff00)>>8;
		fillR = (fillColor & 0x00ff0000)>>16;
		borA = 0xff;
		borB = borderColor & 0x000000ff;
		borG = (borderColor & 0x0000ff00)>>8;
		borR = (borderColor & 0x00ff0000)>>16;
		text = getProperty("text");
		fileName = getFileProperty("file", fileName);
		disabled = getBoolProperty("disabled", disabled);
		aspectratio = getBoolProperty("aspectratio", aspectratio);
		position = getPosition("position", position);
		anchor = getAnchor("anchor", anchor);
		strech = getStrech("strech", strech);
		onVisible = getProperty("onvisible");
		haveData = this.getBoolProperty("havedata", haveData);
	}

	/**
	 * Returns the origin for content of size r inside the anchored element; with row 0, TOP and
	 * LEFT add elementStart offsets while BOTTOM and RIGHT subtract them, and centering ignores
	 * them. A width or height that is zero or negative is permanently replaced by r's size.
	 * Example: HCENTER, x 100, width 80, r width 30 gives xScr 60 and a returned x of 85.
	 */
	public Point getAnchorPos(Rect r, int row) {
		int xRet = x, yRet = y;
		if (width <= 0)
			width = r.width();
		if (height <= 0)
			height = r.height();
		// Because of the else-if chain, only the first matching bit in each group counts; with no
		// vertical bit set, yScr is left unchanged and the returned y is y.
		if ((anchor & UiConst.TOP) > 0) {//top
			yScr = y;
			yRet = y + ((row==0)?elementStartY:0);
		}
		else if ((anchor & UiConst.VCENTER) > 0) { //center
			yScr = y - (height)/2;
			yRet = y - r.height()/2;
		}
		else if ((anchor & UiConst.BOTTOM) > 0) {//bottom
			yScr = y - height;
			yRet = y - r.height() - ((row==0)?elementStartY:0);
		}

		if ((anchor & UiConst.LEFT) > 0) {//left
			xScr = x;
			xRet = x + ((row==0)?elementStartX:0);
		}
		else if ((anchor & UiConst.HCENTER) > 0) {//center
			xScr = x - width/2;
			xRet = x - r.width()/2 ;
		}
		else if ((anchor & UiConst.RIGHT) > 0) {//right
			xScr = x - width;
			xRet = x - r.width() - ((row==0)?elementStartX:0);
		}
		return new Point(xRet, yRet);
	}

	void setParent(UiContainer elem) {
		parent = elem;
	}	

	/**
	 * A command containing '=' is treated as an assignment, and anything else as an element name.
	 */
	public boolean isElement(String command) {
		return command.indexOf('=')<0;
	}

	/**
	 * Recurses up the parent chain, so every ancestor is marked and the panel's repaint counter
	 * rises once per level.
	 */
	public void invalidate() {
		if(null != parent)
			parent.invalidate();
		repaint = true;
		getUiEngine().panel.repaint++;
	}

	public boolean isInvalidated() {
		return repaint;
	}

	public void markAsValidate() {
		repaint = false;
	}

	/**
	 * Unlike onKey, this runs onClick even when it is empty or the string "null".
	 */
	public void onClickEvent() {
		getUiEngine().processCommands(onClick, this);
	}

	public void onTimer(){
		timerTickCount = System.currentTimeMillis() - timerTickStart;
	}



	/*****************************************************************************
	 * GRAPHICS FUNCTION
	 *****************************************************************************/

	public Bitmap getBitmapFromAsset(String imgPath) {
		// Any failure to open or decode the asset is swallowed and returns null, so callers must
		// check the result.
		Bitmap bmp = null;
		try {
			InputStream ins = UiEngine.activity.getAssets().open(imgPath);
			bmp = BitmapFactory.decodeStream(ins);
			ins.close();
		} catch (Exception e) {
		}
		return bmp;
	}

	/* scales design-time coordinates and sizes to the current screen, only once */
	public void reCalcPos() {
		// Integer scaling is applied once. Example: x 160 with AppDef.width 320 on a 720-pixel
		// screen becomes 160*720/320 = 360; multiplying before dividing keeps precision.
		if (!recalc) {
			recalc = true;
			// Only positive values are scaled, so zero and negative coordinates pass through
			// unchanged.
			if (x > 0 && (position & UiConst.RELATIVE_X) > 0) {
				x = x * UiEngine.scrWidth / AppDef.width;
				elementStartX = elementStartX * UiEngine.scrWidth / AppDef.width;
			}
			if (y > 0 && (position & UiConst.RELATIVE_Y) > 0) {
				y = y * UiEngine.scrHeight / AppDef.height;
				elementStartY = elementStartY * UiEngine.scrHeight / AppDef.height;
			}
			// A width equal to the parent's width is left unscaled.
			if (width > 0 && (parent == null || width != parent.width) && (strech & UiConst.RELATIVE_W) > 0) {
				width = width * UiEngine.scrWidth / AppDef.width;
			}
			if (height > 0 && (strech & UiConst.RELATIVE_H) > 0) {
				// With aspectratio, height uses the width ratio, so both sides scale by the same
				// factor.
				if (aspectratio)
					height = height * UiEngine.scrWidth / AppDef.width;
				else
					height = height * UiEngine.scrHeight / AppDef.height;
			}
			xScr = x;
			yScr = y;
			wScr = width;
			hScr = height;
		}
	}


	/*****************************************************************************
	 * Event function 
	 *****************************************************************************/


	public void doLayout(Canvas g) {
		relayout = false;
	}


	public void doPaint(Canvas g) {
	}

	public UiContainer getParent() {
		return parent;
	}


	/**
	 * Adds raw x and y up the parent chain; anchor adjustments in xScr and yScr are not included.
	 */
	public Point scrPos() {

		UiElement elem = this;
		int xElem = 0, yElem = 0;
		while(elem!=null){
			xElem += elem.x;
			yElem += elem.y;
			elem = elem.getParent();
		}
		return new Point(xElem, yElem);
	}


	public void setProperty(String name, String value) {
		// For containers, visibility also drives selection: showing one runs onVisible and saves
		// the parent's previous selected index, and hiding it restores that index.
		if(name.equals("visible")) {
			this.visible = value.equals("true");
			if (this instanceof UiContainer) {
				isSelected = this.visible;
				if (null != parent) {
					if (this.visible) {
						getUiEngine().processCommands(onVisible, this);
						parent.prevSelected = parent.selectedElem;
						parent.selectedElem = parent.indexOf(this);
					}
					else
						parent.selectedElem = parent.prevSelected;
				}
			}
		}
		else
			if(name.equals("checked") && this instanceof UiButton) {
				((UiButton)this).isChecked = value.equals("true");
				properties.put(name, value);
			}
			else
				if(name.equals("text")) {
					// Clears the label's cached wtInfo so the new text is measured again before
					// the repaint.
					text = value;
					if (this instanceof UiLabel) {
						((UiLabel)this).wtInfo = null;
					}
					invalidate();
				}
				else
					if(name.equals("height")) {
						// Integer.valueOf throws NumberFormatException on non-numeric input.
						height = Integer.valueOf(value);
					}
					else
						if(name.equals("width")) {
							width = Integer.valueOf(value);
						}
						else
							if(name.equals("x")) {
								x = Integer.valueOf(value);
							}
							else
								if(name.equals("y")) {
									y = Integer.valueOf(value);
								}
								else
									if(name.equals("onclick")) {
										// Square brackets are stripped from the command string
										// before it is stored.
										onClick = value;
										onClick = StringUtils.replace(onClick, "[", "");
										onClick = StringUtils.replace(onClick, "]", "");
									}
									else
										if(name.equals("mask")) {
											((UiInput)this).mask = value;
											// The cast means "mask" works only on a UiInput; on
											// any other element it throws ClassCastException.
											properties.put(name, value);
										}
										else
											properties.put(name, value);
	}

	public UiContainer getContainer() {
		// The root of the chain must be a UiContainer, or the cast fails.
		return (null != parent)?parent.getContainer():(UiContainer)this;
	}

	public UiEngine getUiEngine() {
		return (null!=parent)?parent.getUiEngine():((UiContainer)this).m_UiEngine;
	}
	
	public boolean onTouchEvent(MotionEvent e){
		final int touchX = (int)e.getX(), touchY = (int)e.getY();
		// Only the timing is checked here; the touch position is not compared with the element's
		// bounds.
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			clickTime = System.currentTimeMillis();
		}
		// KEY_FIRE is the click/select key in onKey.
		if (e.getAction() == MotionEvent.ACTION_UP && System.currentTimeMillis() - clickTime < 850) {
			onKey(1, UiConst.KEY_FIRE);
		}
		// The event is always reported as consumed.
		return true;
	}
	
	public boolean isContained(int xx, int yy){
		boolean ret = false;
		// Bounds are inclusive: with xScr 60 and width 80, every x from 60 to 140 is a hit.
		if(xx>=xScr && xx<=(xScr+width) && yy>=yScr && yy<=(yScr+height))
			ret = true;
		return ret;
	}

	public boolean onKey(int state, int keyCode) {
		boolean retVal = false;
		switch(keyCode) {
			case UiConst.KEY_FIRE:{
				// The literal "null" means no action, the same as an empty string.
				if (onClick.length() > 0 && !onClick.equals("null")) {
					getUiEngine().processCommands(onClick, this);
					retVal = true;
				}
				break;
			}
		}
		return retVal;
	}

	public void addElement(String str, XMLHandler.Node xmlNode) {
	}

	public void close() {
	}

}
