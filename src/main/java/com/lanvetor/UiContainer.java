/*
 * Holds up to MAX_SIZE child UI elements built from an XML node tree, and passes painting, timer
 * ticks, touches and data exchange on to them. initContainer resets the list and starts
 * addElement(String, Node), which creates a child for each recognized tag and recurses into nested
 * nodes. getData packs the text of data-bearing children into a length-prefixed byte buffer,
 * optionally 3DES-enciphered, and updateView reads text back in the same length-prefixed form.
 * Touch handling and doPaint share xStart/yStart as the scroll offset applied to children, and
 * selectedElem as the index of the focused child.
 */
package com.lanvetor;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

public class UiContainer extends UiElement{
	public UiEngine m_UiEngine;
	public static final int MAX_SIZE = 300;
	public int elemCount = 0;
	/**
	 * Only the first elemCount entries are valid; adding past MAX_SIZE entries throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public UiElement elemList[] = new UiElement[MAX_SIZE];
	/**
	 * Index into elemList of the selected child, or -1 when none is selected.
	 */
	public int selectedElem = -1;
	public int prevSelected = -1;
	/**
	 * Scroll offsets subtracted from every child's x/y while painting; dragging changes yStart and
	 * clamps it at 0.
	 */
	public int xStart = 0;
	public int yStart = 0;
	/**
	 * Last touch point of a drag; xDrag of -1 means no press is in progress, and ACTION_UP sets it
	 * back to -1.
	 */
	public int xDrag = -1;
	public int yDrag = -1;
	public String side = "";
	public String onLoad;
	public String onUnload;
	public String onEndSound = "";
	public String onMandatoryError = "";
	public String onBack = "";
	public String smsGateway;
	public int columns = 1;
	public int elementinCx = 0;
	public int elementinCy = 0;
	public int scrollX = 0;
	public int scrollY = 0;
	public boolean rightToLeft = false;
	public boolean secure = false;
	public String variables;
	public boolean inPaintMode = false;
	public int tcpPort = 0 ;
	public String tcpHost;
	int smsType = UiConst.SMS_BINARY;
	public UiInput curInput = null;
	/**
	 * Pending scroll amounts applied to yStart after the next paint and then cleared: the first
	 * scrolls up, the second scrolls down.
	 */
	public int yKeypadScroll1 = 0;
	public int yKeypadScroll2 = 0;
	
	public int[] _sr = {18,27,32,33,21,17,19,25,22,16,24,29,28,26,34,27};
	public int[] _cr = {0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};

	public UiContainer(String _type){
		super(_type);	
	}
	
	public void close(){
		for(int i=0 ; i<elemCount ; i++)
			elemList[i].close();
	}
	
	/**
	 * Resolves a name, optionally qualified as "module.element", where the part before the first
	 * dot picks a module through the engine; an unknown module gives null. The children of the
	 * current container are scanned, and on reaching the end the scan climbs to the parent and
	 * restarts there, so nearer scopes win. With no parent left, the whole name is looked up as a
	 * module. For example "main.btn1" searches module "main" for "btn1". An empty name returns
	 * null.
	 */
	public UiElement getElemByName(String _name){
		UiContainer container = this;
		UiElement elem = null;
	
		if(!_name.equals("")){
			int pos = _name.indexOf(".");
			if (pos>0){
				String modName = _name.substring(0,pos);
				container = (UiContainer)getUiEngine().getModuleByName(modName);
				if(container == null)
					return elem;
				_name = _name.substring(pos+1);
			}
			for(int i= 0; elem==null  && i<=container.elemCount ; i++){
				// Past the last child: move one level up and restart at that parent's first child.
				if(i==container.elemCount){
					container = container.getParent();
					if(container==null){
						elem = getUiEngine().getModuleByName(_name);
						return elem;
					}
					i = 0;
				}
				if(container.elemList[i].name.equals(_name))
					elem = container.elemList[i];
			}
		}
		return elem;
	}
	
	/**
	 * Integer properties fall back to their current values; a selected index not below elemCount
	 * is reset to -1, meaning no selection.
	 */
	public void initProperties(){
		super.initProperties();
		onLoad = getProperty("onload");
		onUnload = getProperty("onunload");
		onVisible = getProperty("onvisible");
		onBack = getProperty("onback");
		onEndSound = getProperty("onendsound");
		onMandatoryError = getProperty("onmandatoryerror");
		columns = getIntProperty("columns",columns);
		elementinCx = getIntProperty("elementincx",elementinCx);
		elementinCy = getIntProperty("elementincy",elementinCy);
		scrollX = getIntProperty("scrollx",scrollX);
		scrollY = getIntProperty("scrolly",scrollY);
		side = getProperty("side");
		selectedElem = getIntProperty("selected",-1);
		if(selectedElem >= elemCount)
			selectedElem = -1;
		rightToLeft = getBoolProperty("righttoleft",false);
		secure = getBoolProperty("secure",secure);
		variables = getProperty("variables",variables);
	}
	
	/**
	 * An empty type means the node describes this container itself, so its properties land on
	 * this; otherwise a child of the matching class is created, and unknown types become a
	 * UiRectangle. Nested element nodes recurse through elem.addElement, and other nodes are
	 * recorded as properties. initProperties runs once before the first nested element, so the
	 * parent's properties are set before its children are built, and again after all properties
	 * are collected. Only a newly created child is appended to elemList.
	 */
	public void addElement(String _type, XMLHandler.Node root){
		int pCnt=UiConst.XML_CHILD;
		UiElement elem;
		boolean isInit=false;
		XMLHandler.Node curItem = root;
		
		elem=this;
		if (_type.length()>0){
			String elemType = _type.toLowerCase();
			if (elemType.equals("background")){
				elem = new UiBackground();
			}else if (elemType.equals("class")){
				elem = new UiClass();
			}else if (elemType.equals("label")){
				elem = new UiLabel();
			}else if (elemType.equals("button")){
				elem = new UiButton();
			}else if (elemType.equals("input")){
				elem = new UiInput();
			}else if (elemType.equals("rectangle")){
				elem = new UiRectangle();
			}else if (elemType.equals("line")){
				elem = new UiLine();
			}else if (elemType.equals("bottombar")){
				elem = new UiBottomBar();
			}else if (elemType.equals("image")){
				elem = new UiImage();
			}else if (elemType.equals("buttongrp")){
				elem = new UiButtonGrp();
			}else if (elemType.equals("scrollgrp")){
				elem = new UiScrollGrp();
			}else if (elemType.equals("listgrp")){
				elem = new UiListGrp();
			}else if (elemType.equals("column")){
				elem = new UiColumn();
			}else if (elemType.equals("recordgrp")){
				elem = new UiRecordGrp();
			}else if (elemType.equals("field")){
				elem = new UiField();
			}else if (elemType.equals("video")){
				elem = new UiVideo();
			}else{
				elem = new UiRectangle();
			}
			if(elem!=this)
				elem.setParent(this);
		}
		// First lookup descends into the node, later ones move to the next sibling
		while((curItem=XMLHandler.getNextItem(curItem, pCnt))!=null){
			pCnt = UiConst.XML_NEXT;
			String name = curItem.name;

			if (this.isElement(name)){
				if(!isInit){
					elem.initProperties();
					isInit=true;
				}
				elem.addElement(name, curItem);
			}else
				elem.addProperty(name);
		}
		elem.initProperties();
		
		if(elem!=this)
			elemList[elemCount++] = elem; 
	}
	
	/**
	 * Attaches an already-built element, reads its properties and flags a relayout; it returns
	 * true.
	 */
	public boolean addElement(UiElement elem){
		boolean retVal = false;
		
		elem.parent = this;
		elem.initProperties();
		relayout = true;
		elemList[elemCount++] = elem; 
		retVal = true;
		
		return retVal;
	}
	
	/**
	 * Shifts later entries down by one, and resets the auto-positioned x or y of every remaining
	 * child to -1 so that layout recomputes it. The selection follows the shift: with 5 children
	 * and child 3 selected, removing index 1 leaves 4 children with child 2 selected. Removing the
	 * selected last child moves the selection to the new last child. An out-of-range index returns
	 * false and changes nothing.
	 */
	boolean removeElementAt(int index){
		boolean retVal = true;
		if(index>=0 && index<elemCount){
			for(int i=0;i<elemCount;i++){ 
				if(i!=index){
					if(elemList[i].xAutoInit)
						elemList[i].x = -1;
					if(elemList[i].yAutoInit)
						elemList[i].y = -1;
				}
				if(i>=index && i<(elemCount-1))
					elemList[i] = elemList[i+1]; 
			}
			elemCount-- ;
			if(index<selectedElem || selectedElem==elemCount)
				selectedElem--;
			relayout = true;
			invalidate();
		}else{
			retVal = false;
		}
		return retVal;
	}
	
	public void removeAllElements(){
		
	}
	
	/**
	 * Keeps the current engine when null is passed, then rebuilds the children from root.
	 */
	public void initContainer(UiEngine uiEngine, XMLHandler.Node root){		
		if(uiEngine!=null)
			m_UiEngine = uiEngine;
		elemCount = 0;
		addElement("", root);
	}
	
	/**
	 * Scans from the last child, which doPaint draws last, so the child on top wins. Returns null
	 * when no visible child contains the point.
	 */
	public UiElement elementAtPoint(int _x, int _y){
		UiElement elem=this;
		int i = elemCount-1;
		while(i>=0){
			if (!elemList[i].visible){
				i--;
				continue;
			}
			if (elemList[i].isContained(_x, _y)){
				elem = elemList[i];
				break;
			}
			i--;
		}
		if(i<0)
			elem = null;
		return elem;
	}
	
	public int indexOf(UiElement elem){
		int retVal = -1;
		for(int i=0;i<elemCount;i++)
			if(elemList[i] == elem){
				retVal = i;
				break;
			}
		return retVal;
	}
	
	public int indexOf(String name){
		int retVal = -1;
		for(int i=0;i<elemCount;i++)
			if(elemList[i].name.equals(name)){
				retVal = i;
				break;
			}
		return retVal;
	}
	
	/**
	 * Layout: one length byte and the container's text as ANSI bytes, or its name when the text is
	 * empty. Then each data-bearing or input child adds a length byte and its trimmed text. Each
	 * checkable button adds the byte 1 and then '1' or '0'. A mandatory input that is empty or
	 * shorter than minLength runs onMandatoryError, and the method returns 0 without writing
	 * outBuf.
	 */
	public int getData(byte[] outBuf){
		int sz=0, len;
		byte[] temp=new byte[outBuf.length];
		for(int i=0;i<temp.length;i++)
			temp[i]=0;
		UiElement elem;
		sz = len = text.length();
		if (sz>0){
			temp[0] = (byte)sz;
			System.arraycopy(MyLib.unicodeToAnsi(text), 0, temp, 1, sz);
		}else{
			sz = len = name.length();
			temp[0] = (byte)sz;
			System.arraycopy(MyLib.unicodeToAnsi(name), 0, temp, 1, sz);
		}
		sz += 1;
		for(int i=0;i<elemCount;i++){
			elem = elemList[i];
			String elemType = elem.getType(); 
			if(!elem.haveData&&!elemType.equals("input")){
				if(elemType.equals("button")){
					UiButton btn = (UiButton)elem;
					// Checkable buttons send their checked state
					if(btn.imgCheckedFile.length()>0){
						temp[sz++]=1;
						temp[sz++] = (byte)(btn.isChecked?'1':'0');
					}
				}
			}else{
				String str = elem.text.trim();
				byte[] tmpBuf = MyLib.unicodeToAnsi(str);
				len = tmpBuf.length;
				// The mandatory check applies only to input elements without haveData.
				if(!elem.haveData&&((UiInput)elem).mandatory && (len==0 || len<((UiInput)elem).minLength)){
					String s = " \u0636\u0631\u0648\u0631\u064a \u0645\u064a \u0628\u0627\u0634\u062f. ";
					s += elem.name + " \u0648\u0631\u0648\u062f \u0645\u0642\u062f\u0627\u0631 \u0628\u0631\u0627\u064a \u0645\u062a\u063a\u064a\u0631 ";
					getUiEngine().processCommands(onMandatoryError, this);
					// Discard the collected data
					sz=0;
					break;
				}
				temp[sz++] = (byte)len;
				System.arraycopy(tmpBuf, 0, temp, sz, len);
				sz+=len;
			}
		}
		if(sz==0)
			sz=0;
		else if(secure){
			//Secure mode
			// Marker byte, then 16 bytes of client public key, then the 3DES-enciphered data
			byte[] encBuf = new byte[10+sz];
			// Rounds sz up to a multiple of the 8-byte cipher block and zero-pads it, e.g. 21
			// bytes become 24; the result is 17 bytes plus the enciphered length.
			int encSize = sz/8*8;
			if((sz%8)>0)
				encSize+=8;
			byte[] inBuf = new byte[encSize];
			System.arraycopy(temp, 0, inBuf, 0, sz);
			for(int i=sz; i<encSize; i++)
				inBuf[i]=0;
			
			int res = getUiEngine().des.encipher3Des(encBuf, inBuf, getUiEngine().desKey, encSize);
			outBuf[0]=(byte)0xfe;
			System.arraycopy(getUiEngine().clientPubKeys, 0, outBuf, 1, 16);
			System.arraycopy(encBuf, 0, outBuf, 17, res);
			sz=17+res;
		}else{
			System.arraycopy(temp, 0, outBuf, 0, sz);
		}
		return sz;
	}
	
	/**
	 * Returns the first visible child after idx whose type equals comp, or of any type when comp
	 * is empty; pass -1 to search from the start. Returns null when none matches.
	 */
	public UiElement getNextElement(String comp, int idx){
		UiElement elem = null;
		int i;
		for(i=idx+1;i<elemCount;i++)
			if(elemList[i].visible && (comp.equals("")||elemList[i].getType().equals(comp))){
				elem = elemList[i];
				break;
			}
		return elem;
	}
	
	/**
	 * timerTickCount is the number of milliseconds since onLoad set timerTickStart.
	 */
	public void onTimer(){
		timerTickCount = System.currentTimeMillis() - timerTickStart;
		
		for(int i=0 ; i<elemCount;i++)
			if(elemList[i].visible)
				elemList[i].onTimer();
	}
	
	public void onLoad(){
		timerTickStart = System.currentTimeMillis();
		getUiEngine().processCommands(onLoad,this);
	}
	
	public void onUnload(){
		getUiEngine().processCommands(onUnload,this);
	}
	
	/**
	 * Each data-bearing or input child takes one unsigned length byte (0-255) and then that many
	 * bytes as its text, in list order. Reading stops once pos reaches the end of inBuf. A hidden
	 * container is then made visible, repositioned, and its onVisible commands run.
	 */
	public void updateView(byte[] inBuf){
		int pos=0, len;
		for(int i=0;i<elemCount;i++){
			UiElement elem = elemList[i];
			if((elem.haveData||elem.getType().equals("input"))&&pos<inBuf.length){
				len = inBuf[pos++] & 0xff;
				byte[] tmpBuf = new byte[len];
				System.arraycopy(inBuf, pos, tmpBuf, 0, len);
				pos += len;
				elemList[i].setProperty("text", MyLib.ansiToUnicode(tmpBuf,len));
			}
		}
		if (!this.visible){
			this.visible = true;
			this.reCalcPos();
			getUiEngine().processCommands(onVisible,this);
		}
	}
	
	/**
	 * A bottombar never takes the selection. An element not in the list leaves the selection
	 * unchanged.
	 */
	public void selectElement(UiElement elem){
		if (elem.getType().equals("bottombar")){
			return;
		}
		for(int i=0;i<elemCount;i++)
			if(elem==elemList[i]){
				if(selectedElem>=0&&selectedElem<elemCount)
					elemList[selectedElem].isSelected = false;
				selectedElem = i;
				elemList[selectedElem].isSelected = true;
				break;
			}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		boolean retVal = true;
		UiElement elem;
		
		int _x = (int)event.getX();
		int _y = (int)event.getY();
		if(_y>0){
			_x -= this.x;
			_y -= this.y;
			
			if (parent!=null){
				_x += parent.xStart;
				_y += parent.yStart;
			}
			
			event.setLocation(_x, _y);
		}
		switch (event.getAction()){
			case MotionEvent.ACTION_DOWN:
				elem = elementAtPoint(_x, _y);
				if(elem!=null){
					xDrag = _x;
					yDrag = _y;
					if(!(selectedElem>=0 && elemList[selectedElem]==elem))
						selectElement(elem);
					elem.onTouchEvent(event);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(xDrag!=-1 && (Math.abs(_x-xDrag)>1 || Math.abs(_y-yDrag)>1 )){
					elem = elementAtPoint(_x, _y);
					UiContainer con1;
					if (elem instanceof UiContainer){
						con1 = (UiContainer)elem;
						elem = con1.elementAtPoint(_x - con1.x, _y - con1.y);
						if (elem instanceof UiContainer)
							con1 = (UiContainer)elem;
						
						// A downward drag lowers yStart: yDrag 100 and _y 110 take 10 off. When
						// this would leave less than one container height of content below, the
						// step is undone.
						con1.yStart -= _y - yDrag;
						if (con1.xStart<0){
							con1.xStart = 0;
						}else if (con1.elemCount>0){
						}
						
						if (con1.yStart<0){
							con1.yStart = 0;
						}else if (con1.elemCount>0){
							int bottom = con1.getActualHeight();
							if((bottom - con1.yStart)<con1.height)
								con1.yStart += _y - yDrag;
						}
						
						yDrag = _y;
						xDrag = _x;
					}
				}
			break;
			case MotionEvent.ACTION_UP:
				xDrag = -1;
				elem = elementAtPoint(_x, _y);
				if(elem!=null && selectedElem>=0 && elemList[selectedElem]==elem){
					elem.onTouchEvent(event);
				}
			break;
		}
		if(getUiEngine().panel.repaint==0)
			getUiEngine().panel.repaint++;
		return retVal;
	}
	
	/**
	 * When stretch flags are set, rescales the sizes from the design size to the screen size, e.g.
	 * 100 with AppDef.width 320 on a 640-wide screen becomes 200.
	 */
	public void reCalcPos(){
		if (!recalc){
			super.reCalcPos();
			
			if((strech&UiConst.RELATIVE_W)>0)
				elementinCx = elementinCx * UiEngine.scrWidth / AppDef.width; 
				
				
			if((strech&UiConst.RELATIVE_H)>0)
				elementinCy = elementinCy * UiEngine.scrHeight / AppDef.height; 
		}
	}
	
	/**
	 * Runs only while relayout is set; a zero size defaults to the design size before the position
	 * and stretch flags are read again.
	 */
	public void doLayout(Canvas canvas){
		if (relayout){
			relayout = false;
			if(width==0)
				width = AppDef.width;
			if(height==0)
				height = AppDef.height;
			position = getPosition("position",position);
			strech = getStrech("strech",strech);
			reCalcPos();
		}
	}
	
	@Override
	public void doPaint(Canvas canvas){
		if (!inPaintMode){
			inPaintMode = true;
			doLayout(canvas);
			
			int yStrt = this.yStart;
			int xStrt = this.xStart;
			RectF clipRect = new RectF(x,y,x+width,y+height);
			RectF rect=new RectF(0,0,width-1,height-1);
			canvas.save();
			canvas.clipRect(clipRect);
			canvas.translate(x, y);
			if(!transparent){
				paint.setARGB(fillA, fillR, fillG, fillB);
				paint.setStyle(Paint.Style.FILL);
				canvas.drawRoundRect(rect, 4f, 4f, paint);
			}
			
			for(int i=0;i<elemCount;i++){
				if(!elemList[i].visible)
					continue;
				if (isSelected && (parent==null||parent.isSelected)){
					elemList[i].isSelected = (selectedElem == i);
				}else
					elemList[i].isSelected = false;
				//-----------------
				//		Align to previous element
				//-----------------
				if((elemList[i].position&UiConst.AUTO_Y)>0&&i>0){
					elemList[i].y = elemList[i-1].yScr + elemList[i-1].hScr;
					if(!elemList[i].getType().equals("label"))
						elemList[i].y += yStrt;
				}
				
				elemList[i].y -= yStrt;
				elemList[i].x -= xStrt;
				elemList[i].doPaint(canvas);
				
				elemList[i].y += yStrt;
				elemList[i].x += xStrt;
			}
			if (this.border){
				paint.setARGB(borA, borR, borG, borB);
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRoundRect(rect, 4f, 4f, paint);
			}
			
			canvas.restore();
			inPaintMode = false;
			if(yKeypadScroll1>0){
				yStart -= yKeypadScroll1;
				yKeypadScroll1 = 0;
			}
			if(yKeypadScroll2>0){
				yStart += yKeypadScroll2;
				yKeypadScroll2 = 0;
			}
			if(curInput!=null && !curInput.editMode)
				curInput.onKey(1, UiConst.KEY_FIRE);
		}
	}
	
	/**
	 * Rightmost child edge, using the declared width when the screen width is 0; 0 with no
	 * children.
	 */
	public int getActualWidth(){
		int ww, right;
		
		int actualWidth = 0;
		if (elemCount == 1){
			ww = elemList[0].wScr;
			if (ww == 0){
				ww = elemList[0].width;
			}
			actualWidth = elemList[0].xScr + ww;
		}
			
		for(int i=elemCount-1;i>=0;i--){
			ww = elemList[i].wScr;
			if (ww == 0){
				ww = elemList[i].width;
			}
			right = elemList[i].xScr + ww;
			if ( right > actualWidth){
				actualWidth = right;
			}
				
		}
		
		return actualWidth;
	}
	
	/**
	 * Lowest child bottom, built from y and the screen height or the declared height; the drag
	 * code uses it to stop scrolling past the content.
	 */
	public int getActualHeight(){
		int hh, btm;
		
		int actualHeight = 0;
		if (elemCount == 1){
			hh = elemList[0].hScr;
			if (hh == 0){
				hh = elemList[0].height;
			}
			actualHeight = elemList[0].y + hh;
		}
			
		for(int i=elemCount-1;i>=0;i--){
			hh = elemList[i].hScr;
			if (hh == 0){
				hh = elemList[i].height;
			}
			btm = elemList[i].y + hh;
			if ( btm > actualHeight){
				actualHeight = btm;
			}
				
		}
		
		return actualHeight;
	}
}
