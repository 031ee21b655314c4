/*
 * A view group that flows children left to right and wraps them onto a new line when the remaining
 * width runs out. onMeasure measures the children, then, when the height is not fixed, totals the
 * line heights through measureWrappedHeight; onLayout places children with layoutChildren from
 * those measured sizes. The generateLayoutParams overrides supply MarginLayoutParams, which
 * layoutChildren casts to.
 */
package com.meizu.assistant.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class AutoLineLayout extends ViewGroup {

	public AutoLineLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AutoLineLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// For AT_MOST or UNSPECIFIED heights the computed wrap height is passed as EXACTLY, so the
		// view is as tall as its lines, even beyond an AT_MOST limit.
		if((heightMode == MeasureSpec.AT_MOST) || (heightMode == MeasureSpec.UNSPECIFIED)) {
			int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
			int wrappedHeight = measureWrappedHeight(maxWidth);
			int wrappedHeightSpec = MeasureSpec.makeMeasureSpec(wrappedHeight, MeasureSpec.EXACTLY);
			super.onMeasure(widthMeasureSpec, wrappedHeightSpec);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildren();
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected LayoutParams generateLayoutParams(LayoutParams p) {
		return new MarginLayoutParams(p);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new MarginLayoutParams(getContext(), attrs);
	}

	private void layoutChildren() {
		int childCount = getChildCount();
		int lineWidth = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		int currentLineWidth = lineWidth; 
		int currentLeft = getPaddingLeft();
		int currentTop = getPaddingTop();
		int currentLineMaxHeight = 0;
		for(int i=0; i<childCount; i++) {
			View child = getChildAt(i);
			if(child == null) {
				continue;
			}
			MarginLayoutParams mlp = (MarginLayoutParams) child.getLayoutParams();
			if(child.getVisibility() == View.GONE) {
				continue;
			}
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// Wraps when width plus leftMargin exceeds what is left; rightMargin is not tested.
			// Example: in a 300 line, children 100 wide with margins 10 and 10 use 120 each,
			// leaving 180 then 60, so the third wraps. A child wider than the full line still
			// starts a new line and overflows it.
			if(currentLineWidth < (childWidth + mlp.leftMargin)) {
				currentLeft = getPaddingLeft();
				// The next line starts below the tallest child of this one, margins included.
				currentTop = currentTop + currentLineMaxHeight;
				currentLineWidth = lineWidth;
				currentLineMaxHeight = 0;
			}
			int l = currentLeft + mlp.leftMargin;
			int t = currentTop + mlp.topMargin;
			layoutChild(child, l, t, childWidth, childHeight);
			currentLineWidth = currentLineWidth - childWidth - mlp.leftMargin - mlp.rightMargin;
			currentLeft = currentLeft + childWidth + mlp.leftMargin + mlp.rightMargin;
			currentLineMaxHeight = Math.max(currentLineMaxHeight, childHeight + mlp.topMargin + mlp.bottomMargin);
		}
	}

	private void layoutChild(View child, int l, int t, int childWidth, int childHeight) {
		child.layout(l, t, l + childWidth, t + childHeight);
	}

	private int measureWrappedHeight(int maxWidth) {
		int lineWidth = maxWidth - getPaddingLeft() - getPaddingRight();
		int currentLineWidth = lineWidth;
		int currentHeight = getPaddingTop() + getPaddingBottom();
		int currentLineMaxHeight = 0;
		int childCount = getChildCount();
		for(int i=0; i<childCount; i++) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			// Counts only measured sizes, without margins, and every child whatever its
			// visibility. Example: widths 120, 120, 120 and heights 40, 50, 30 in 300 give lines
			// of 240 and 120, so the height is padding plus 50 plus 30.
			if(currentLineWidth < childWidth) {
				currentHeight = currentHeight + currentLineMaxHeight;
				currentLineWidth = lineWidth;
				currentLineMaxHeight = 0;
			}
			currentLineWidth = currentLineWidth - childWidth;
			currentLineMaxHeight = Math.max(currentLineMaxHeight, childHeight);
		}
		currentHeight = currentHeight + currentLineMaxHeight;
		return currentHeight;
	}
}
