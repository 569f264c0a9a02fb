/*
 * Callback contract for a swipeable list. It reports rows opening, closing and moving by position,
 * clicks on a row's front or back view, dismissal of several rows at once, choice-mode start,
 * change and end, and reaching the first or last item.
 */
package com.tellanex.wedget.swiptlistview;

/**
 * 滑动列表listener
 *
 */
public interface SwipeListViewListener {
	
	public void onOpened(int position, boolean toRight);
	
	public void onClosed(int position, boolean fromRight);
	
	public void onMove(int position, float x);
	
	public void onListChanged();
	
	public void onFirstListItem();
	
	public void onLastListItem();
	
	public void onStartOpen(int position, int action, boolean right);
	
	public void onStartClose(int position, boolean right);
	
	public void onClickFrontView(int position);
	
	public void onClickBackView(int position);
	
	public void onDismiss(int[] reverseSortedPositions);
	
	/**
	 * The only callback that returns a value, an int given back for the row at that position.
	 */
	public int onChangeSwipeMode(int position);

	public void onChoiceChanged(int position, boolean selected);

	public void onChoiceStarted();

	public void onChoiceEnded();
}
