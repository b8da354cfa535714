/*
 * Parses a simplified XML text from an app asset into a tree of Node objects, and walks that tree.
 * parse first normalizes the bytes into a zero-terminated int buffer, then calls GetToken
 * repeatedly; each call returns the token and the next read position in a Param. Tags open child
 * nodes that become current, and closing tokens move back to the parent. Any other token, such as
 * an attribute like a="x", becomes a leaf child named by its whole text. rootNode, curNode and
 * param are static and shared by every parse call, and getNextItem steps to a node's next sibling
 * or its first child.
 */
package com.lanvetor;

import android.app.Activity;

import java.io.InputStream;
import java.util.ArrayList;

public class XMLHandler {
	
	public static class Param {
		String strValue = "";
		int intValue = 0;
		Param(String aStr, int aVal) {
			strValue = aStr;
			intValue = aVal;
		}
	}

	public static class Node {
		Node parent = null;
		String name = "";  
		ArrayList<Node> subList = new ArrayList<Node>();
	}

	static Node rootNode = null;
	static Node curNode = null;  

	static Param param = new Param("", 0);
	
	/**
	 * With XML_NEXT this returns the sibling after curItem in its parent's list; with any other
	 * move it returns the first child. It returns null when there is no such node, when curItem is
	 * null, or when XML_NEXT is used on the root.
	 */
	public static Node getNextItem(Node curItem, int move) {
		//scan for next item in the list
		Node tmp = null;
		if (curItem!=null) {
			if (move==UiConst.XML_NEXT) {
				if (curItem != null) {
					Node parentItem = curItem.parent;
					if (parentItem!=null) {
						int pos = parentItem.subList.indexOf(curItem);
						if (pos+1 < parentItem.subList.size()) {
							tmp = parentItem.subList.get(pos+1);
						}
					}
				}	
			} else {
				//find first subitem
				if (curItem.subList.size()>0) tmp = curItem.subList.get(0);
			}
		}
		return tmp;
	}

	public static Node parse(Activity activity, String fileName) {
		Node root = null;
		try {
			String resName = fileName;
			// The leading slash is dropped because asset paths are relative; an empty name throws
			// and is caught, so null is returned as for any failed open.
			if (resName.charAt(0)=='/') resName = resName.substring(1);
			InputStream in = activity.getAssets().open(resName);
			root = parse(in);
			in.close();
		} catch (Exception e) {
			System.out.println(e);
		}
		return root;
	}

	static Node parse(InputStream in) {    
		int cur=0;
		// When the input does not fit, the buffer is grown to fileLen + 1 to leave room for the 0
		// terminator.
		int buf[] = new int[32000];
		boolean isLiteral = false;
		try {
			// available() is taken as the whole length, and bytes beyond it are not read.
			int fileLen = in.available();
			if (fileLen >= buf.length) buf = new int[fileLen + 1];
			for (int i=0; i<fileLen; i++) {
				int b = in.read();
				// Control characters 1 to 31, such as line breaks and tabs, are dropped.
				if ((b<0x20) && (b>0)) continue; 
				// A double quote toggles literal mode, so spacing inside quoted values is kept.
				if (b==34) {
					if (isLiteral==false) isLiteral=true;
					else isLiteral=false;
				}
				if (isLiteral==false) {
					// Outside literals, runs of spaces collapse to one and spaces around '=' are
					// removed, so a = "x" becomes a="x".
					if ((b==' ')&&(cur>0)&&(buf[cur-1]==' ')) continue; 
					if ((b=='=')&&(cur>0)&&(buf[cur-1]==' ')) cur--;
					if ((b==' ')&&(cur>0)&&(buf[cur-1]=='=')) continue;
				}
				buf[cur++] = b;
			}
		} catch (Exception e) {
			System.out.println(e);
		}
		buf[cur] = 0;
		param.intValue = 0;
		param.strValue = "";
		// The static state is reset so that each parse reads from buffer position 0 into a new
		// root.
		rootNode = new Node();
		curNode = rootNode; 
		Node newNode = null;
		int i = 0;
		do {
			param = GetToken(buf, param);
			if (param.strValue.length()>0) { 
				if (param.strValue.equals("/>") || (param.strValue.indexOf("</")==0)) {
					//close current node
					curNode = curNode.parent;
				} else {
					if (param.strValue.charAt(0)=='<') {
						// The first token names the root itself instead of adding a child.
						if (i>0) {
							newNode = new Node();
							newNode.parent = curNode;  
							curNode.subList.add(newNode);
							curNode = newNode;
						}
						param.strValue = param.strValue.replace("<", "");
						param.strValue = param.strValue.replace(">", "");
						curNode.name = param.strValue;	
					} else {
						// The bare ">" that ends a tag with attributes adds no node.
						if (!param.strValue.equals(">")) {
							newNode = new Node();
							newNode.parent = curNode;
							newNode.name = param.strValue; 
							curNode.subList.add(newNode);
						}
					}					
				}
				i++; 
			} else
				break;
		} while (true);
		return rootNode;
	}
	
	/**
	 * Reads one token from buf starting at param.intValue and returns it with the index to resume
	 * from. A space outside quotes ends a token and is consumed. A '/' not preceded by '<', or a
	 * '>' ending a non-tag token, is left to start the next token. A tag token ends at its first
	 * '>'. Example: <item a="x"/> yields <item, then a="x", then />.
	 */
	static Param GetToken(int[] buf, Param param) {
		int ch = 0;
		int lastch = ch;
		boolean isLiteral = false;
		StringBuffer sBuf = new StringBuffer();	
		int i = param.intValue;
		while (buf[i]!=0) { 
			lastch = ch;    
			ch = buf[i]; i++;
			if (ch == 34) { 
				if (isLiteral==false) isLiteral=true;
				else isLiteral=false;
			}
			if (ch<0x20) continue;  
			if ((ch==' ')&&(!isLiteral)&&(sBuf.length()>0)) break;
			if ((ch=='/')&&(lastch!='<')&&(!isLiteral)&&(sBuf.length()>0)) {
				i--; break;	
			}
			if ((ch=='>')&&(lastch!='/')&&(sBuf.length()>0)&&(sBuf.charAt(0)!='<')&&(sBuf.length()>0)) {
				i--; break;
			}
			if ((ch!=' ') || isLiteral) sBuf.append((char) ch);
			if ((sBuf.length()>0)&&(sBuf.indexOf(">")==sBuf.length()-1)) break;
		}
		return new Param(sBuf.toString(), i);
	}
}
