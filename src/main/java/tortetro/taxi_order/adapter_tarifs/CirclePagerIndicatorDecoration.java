package tortetro.taxi_order.adapter_tarifs;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

//Просто индикаторы в цветных кружках
/**
 * A pager indicator decoration for RecyclerView.
 */
class CirclePagerIndicatorDecoration extends RecyclerView.ItemDecoration {
	/**
	 * Sizes come from the system density when the class loads; at density 2 the indicator strip is
	 * 32 px tall.
	 */
	private static final float DP = Resources.getSystem().getDisplayMetrics().density;
	
	private int colorActive =  0x727272;
    private int colorInactive = 0xF44336;
	  
	/**
	 * Height of the space the indicator takes up at the bottom of the view.
	 */
	private final int mIndicatorHeight = (int) (16 * DP);

	/**
	 * Indicator stroke width.
	 */
	private final float mIndicatorStrokeWidth = 2 * DP;

	/**
	 * Indicator width.
	 */
	private final float mIndicatorItemLength = 16 * DP;
	/**
	 * Padding between indicators.
	 */
	private final float mIndicatorItemPadding = 4 * DP;

	/**
	 * Some more natural animation interpolation
	 */
	private final Interpolator mInterpolator = new AccelerateDecelerateInterpolator();

	/**
	 * One Paint is shared by both passes; its colour is reset before each pass.
	 */
	private final Paint mPaint = new Paint();

	public CirclePagerIndicatorDecoration() {
		this.mPaint.setStrokeCap(Paint.Cap.ROUND);
		this.mPaint.setStrokeWidth(mIndicatorStrokeWidth);
		this.mPaint.setStyle(Paint.Style.FILL);
		this.mPaint.setAntiAlias(true);
	}
	 
	@Override
	public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDrawOver(c, parent, state);

		final int itemCount = parent.getAdapter().getItemCount();

		// center horizontally, calculate width and subtract half from center
		final float totalLength = this.mIndicatorItemLength * itemCount;
		// n dots have n-1 gaps, and Math.max keeps an empty adapter from giving a negative width.
		final float paddingBetweenItems = Math.max(0, itemCount - 1) * mIndicatorItemPadding;
		final float indicatorTotalWidth = totalLength + paddingBetweenItems;
		// Example at density 2 with 4 items: 4*32 = 128 px of dots plus 3*8 = 24 px of gaps gives
		// 152 px, so on a 1080 px view the row starts at (1080-152)/2 = 464.
		final float indicatorStartX = (parent.getWidth() - indicatorTotalWidth) / 2F;

		// center vertically in the allotted space
		final float indicatorPosY = parent.getHeight() - this.mIndicatorHeight / 2F;

		// Gray dots are drawn first so the red dot painted afterwards covers one of them.
		drawInactiveIndicators(c, indicatorStartX, indicatorPosY, itemCount);

		// find active page (which should be highlighted)
		final LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
		final int activePosition = layoutManager.findFirstVisibleItemPosition();
		// NO_POSITION means no child is laid out, for example with an empty list; then only the
		// gray dots show.
		if (activePosition == RecyclerView.NO_POSITION) {
			return;
		}

		// find offset of active page (if the user is scrolling)
		final View activeChild = layoutManager.findViewByPosition(activePosition);
		final int left = activeChild.getLeft();
		final int width = activeChild.getWidth();
		
		// on swipe the active item will be positioned from [-width, 0]
		// interpolate offset for smooth animation
		float progress = mInterpolator.getInterpolation(left * -1 / (float) width);

		drawHighlights(c, indicatorStartX, indicatorPosY, activePosition, progress, itemCount);
	}

	private void drawInactiveIndicators(Canvas c, float indicatorStartX, float indicatorPosY, int itemCount) {
		mPaint.setColor(Color.GRAY);

		// width of item indicator including padding
		final float itemWidth = this.mIndicatorItemLength + this.mIndicatorItemPadding;
		// Each dot centre sits one item length past the start of its slot. The radius is
		// itemWidth/6, about 6.7 px at density 2.
		float start = indicatorStartX + mIndicatorItemLength;
		for (int i = 0; i < itemCount; i++) {					 
			// draw the clicker
	        c.drawCircle(start, indicatorPosY, itemWidth/6, mPaint);
			start += itemWidth;
		}
	}

	private void drawHighlights(Canvas c, float indicatorStartX, float indicatorPosY, int highlightPosition,
			float progress, int itemCount) {
		mPaint.setColor(Color.RED);

		// width of item indicator including padding
		final float itemWidth = this.mIndicatorItemLength + this.mIndicatorItemPadding;

		// Both branches compute the same centre as the gray dot at highlightPosition, so the red
		// dot jumps between dots rather than sliding.
		if (progress == 0F) {
			// no swipe, draw a normal indicator
			float highlightStart = indicatorStartX + itemWidth * highlightPosition + this.mIndicatorItemLength;
	        c.drawCircle(highlightStart, indicatorPosY, itemWidth/6, mPaint);
		} else {
			float highlightStart = indicatorStartX + itemWidth * highlightPosition;
			// draw over the indicator of the current item
			highlightStart += this.mIndicatorItemLength;
			c.drawCircle(highlightStart, indicatorPosY, itemWidth/6, mPaint);
		}
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// Space is reserved under every item so the dots do not overlap item content.
		outRect.bottom = mIndicatorHeight;
	}
}
