/*
 * Models one contact for the vybration screens: a name, a number and an optional photo, plus flags
 * saying whether a call, SMS or per-app vybration is set. The per-app flags sit in a map keyed by
 * package name, so any package can be tracked without adding fields.
 */
package com.galbeza.vybe.classes;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ClassContact {
	
	private String name = "";
	private String number = "";
	private Bitmap image = null;
	
	private boolean isCallVybrationSet = false;
	private boolean isSMSVybrationSet = false;
	/**
	 * Kept apart from image: setImage does not change this flag, so callers must set both.
	 */
	private boolean isImageSet = false;
	
	/**
	 * Keyed by package name; a package that was never put here reads as false through
	 * getIsThirdPartyVybrationSet.
	 */
	private HashMap<String, Boolean> hashMapThirdPartyVybrationSet = new HashMap<String, Boolean>();
		
	public String getName(){
		
		return name;
		
	}
	
	public String getNumber(){
		
		return number;
		
	}
	
	public Bitmap getImage(){
		
		return image;
		
	}
	
	public boolean getIsCallVybrationSet(){
		
		return isCallVybrationSet;
		
	}
	
	public boolean getIsSMSVybrationSet(){
		
		return isSMSVybrationSet;
		
	}
	
	public boolean getIsImageSet(){
		
		return isImageSet;
		
	}
	
	public void setName(String str){
		
		name = str;
		
	}
	
	public void setNumber(String str){
		
		number = str;
		
	}
	
	public void setImage(Bitmap bitmap){
		
		image = bitmap;
		
	}
	
	public void setIsCallVybrationSet(boolean bool){
		
		isCallVybrationSet = bool;
		
	}
	
	public void setIsSMSVybrationSet(boolean bool){
		
		isSMSVybrationSet = bool;
		
	}
	
	public void setIsThirdPartyVybrationSet(String packageName, boolean bool){
		
		this.hashMapThirdPartyVybrationSet.put(packageName, bool);
		
	}
	
	public Boolean getIsThirdPartyVybrationSet(String packageName){
		
		Boolean value = this.hashMapThirdPartyVybrationSet.get(packageName);
		// A package that was never stored reads as false instead of null, so callers can unbox the
		// result without a null check.
		if (value == null) value = false;
		return value;
		
	}
	
	public void setIsImageSet(boolean bool){
		
		isImageSet = bool;
		
	}
	
}
