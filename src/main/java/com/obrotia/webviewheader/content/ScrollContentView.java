package com.obrotia.webviewheader.content;

/**
* @description Interface to layer scrolling functionality on top of a view
*/

public interface ScrollContentView extends ScrollContent {

}
