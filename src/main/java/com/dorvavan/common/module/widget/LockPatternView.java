/*
 * Turns one-finger touches on a 3x3 grid into an ordered list of cells and draws it. onTouchEvent
 * feeds every touch point, including the batched historical ones, through detectAndAddHit. That
 * method records cells both in mPattern and in the mPatternDrawLookup grid, and the two must
 * always change together, because hit testing reads the grid and drawing reads both. The listener
 * hears start, each added cell, detection on lift and clearing, always with a copy of the list.
 * onDraw draws rings and dots first, then arrows and a stroke built from the pattern, coloured by
 * the display mode.
 */
package com.dorvavan.common.module.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.dorvavan.market.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 3x3 grid of dots on which a gesture pattern is drawn with one finger. Cells are taken in the
 * order the finger reaches them (a cell the stroke jumps over on a straight line is taken too);
 * lifting the finger reports the pattern. Look: btnNormal / btnTouched are the dot, circleNormal /
 * circleGreen / circleRed the ring around it (idle, drawn or correct, wrong), arrowGreenUp /
 * arrowRedUp an arrow pointing up that is turned towards the next cell, line the colour of the
 * stroke, aspect the shape the view keeps (square, lockWidth, lockHeight).
 */
public class LockPatternView extends View {

	private static final int ASPECT_SQUARE = 0;
	private static final int ASPECT_LOCK_WIDTH = 1;
	private static final int ASPECT_LOCK_HEIGHT = 2;

	private static final int COLOR_NORMAL = Color.rgb(0xa8, 0xa8, 0xa8);
	private static final int COLOR_GREEN = Color.rgb(0x0e, 0xc5, 0xba);
	private static final int COLOR_RED = Color.rgb(0xe8, 0x73, 0x73);

	/**
	 * One dot of the grid; the 9 instances are shared.
	 */
	public static class Cell {
		/**
		 * Built once in the static block, so Cell.of returns the same object for a position and
		 * cells can be compared with ==.
		 */
		private static final Cell[][] CELLS = new Cell[3][3];

		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					CELLS[i][j] = new Cell(i, j);
				}
			}
		}

		private final int row;
		private final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public static Cell of(int row, int column) {
			return CELLS[row][column];
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		@Override
		public String toString() {
			return "(row=" + row + ",clmn=" + column + ")";
		}
	}

	/**
	 * How the drawn pattern is shown: Correct while drawing and after a good one, Wrong in red.
	 */
	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	private OnPatternListener mOnPatternListener;
	/**
	 * Capacity 9: a cell can join only once, so a pattern never has more than nine cells.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * True for each cell already in mPattern; checkForNewHit skips these, which keeps a cell from
	 * being added twice.
	 */
	private final boolean[][] mPatternDrawLookup = new boolean[3][3];
	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	private boolean mInputEnabled = true;
	private boolean mInStealthMode = false;
	private boolean mEnableHapticFeedback = true;
	private boolean mPatternInProgress = false;
	private float mInProgressX = -1;
	private float mInProgressY = -1;

	private int mAspect;
	private int mLineColor;
	private Drawable mBtnNormal, mBtnTouched, mCircleNormal, mCircleGreen, mCircleRed, mArrowGreenUp, mArrowRedUp;

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mCurrentPath = new Path();
	private float mSquareWidth;
	private float mSquareHeight;

	public LockPatternView(Context context) {
		this(context, null);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
		mAspect = a.getInt(R.styleable.LockPatternView_aspect, ASPECT_SQUARE);
		// The stroke colour defaults to the same green as drawn cells; a wrong pattern is always
		// stroked in red regardless.
		mLineColor = a.getColor(R.styleable.LockPatternView_line, COLOR_GREEN);
		mBtnNormal = a.getDrawable(R.styleable.LockPatternView_btnNormal);
		mBtnTouched = a.getDrawable(R.styleable.LockPatternView_btnTouched);
		mCircleNormal = a.getDrawable(R.styleable.LockPatternView_circleNormal);
		mCircleGreen = a.getDrawable(R.styleable.LockPatternView_circleGreen);
		mCircleRed = a.getDrawable(R.styleable.LockPatternView_circleRed);
		mArrowGreenUp = a.getDrawable(R.styleable.LockPatternView_arrowGreenUp);
		mArrowRedUp = a.getDrawable(R.styleable.LockPatternView_arrowRedUp);
		a.recycle();

		float density = context.getResources().getDisplayMetrics().density;
		mPaint.setStyle(Paint.Style.STROKE);
		// Widths scale with density, so rings and stroke keep the same physical thickness on any
		// screen.
		mPaint.setStrokeWidth(2 * density);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeWidth(4 * density);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener onPatternListener) {
		mOnPatternListener = onPatternListener;
	}

	public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
		mEnableHapticFeedback = tactileFeedbackEnabled;
	}

	/**
	 * In stealth mode the cells and the stroke are not shown while drawing.
	 */
	public void setInStealthMode(boolean inStealthMode) {
		mInStealthMode = inStealthMode;
	}

	/**
	 * Shows the current pattern in the given mode, e.g. Wrong after a failed attempt.
	 */
	public void setDisplayMode(DisplayMode displayMode) {
		mPatternDisplayMode = displayMode;
		invalidate();
	}

	/**
	 * This also sets the mode back to Correct, as every reset does.
	 */
	public void clearPattern() {
		resetPattern();
	}

	public void disableInput() {
		// This only blocks touches; the current pattern stays on screen.
		mInputEnabled = false;
	}

	public void enableInput() {
		mInputEnabled = true;
	}

	private void resetPattern() {
		mPattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mPatternDrawLookup[i][j] = false;
			}
		}
		// A reset always leaves Wrong mode, so a new attempt starts in green.
		mPatternDisplayMode = DisplayMode.Correct;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		// Example: a measured size of 600x900 becomes 600x600 with square aspect, and also 600x600
		// with lockWidth, since the height drops to the width; with lockHeight nothing changes, as
		// the width is already the smaller side.
		switch (mAspect) {
		case ASPECT_SQUARE:
			width = height = Math.min(width, height);
			break;
		case ASPECT_LOCK_WIDTH:
			height = Math.min(width, height);
			break;
		case ASPECT_LOCK_HEIGHT:
			width = Math.min(width, height);
			break;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Padding is removed before dividing, so the grid fills only the content area; for
		// example, 600 wide with 30 padding on each side gives squares 180 wide.
		mSquareWidth = (w - getPaddingLeft() - getPaddingRight()) / 3.0f;
		mSquareHeight = (h - getPaddingTop() - getPaddingBottom()) / 3.0f;
	}

	private float getCenterXForColumn(int column) {
		return getPaddingLeft() + column * mSquareWidth + mSquareWidth / 2f;
	}

	private float getCenterYForRow(int row) {
		return getPaddingTop() + row * mSquareHeight + mSquareHeight / 2f;
	}

	/**
	 * The cell whose hit area (most of its square) holds the point, or null.
	 */
	private Cell checkForNewHit(float x, float y) {
		// The radius is 0.35 of the smaller square side, so with 180 px squares a point within 63
		// px of a centre hits. Circles of neighbouring cells cannot overlap, so at most one cell
		// matches.
		float hitRadius = Math.min(mSquareWidth, mSquareHeight) * 0.35f;
		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				// Cells already taken are skipped, so passing back over them adds nothing.
				if (mPatternDrawLookup[row][column]) {
					continue;
				}
				float dx = x - getCenterXForColumn(column);
				float dy = y - getCenterYForRow(row);
				if (dx * dx + dy * dy <= hitRadius * hitRadius) {
					return Cell.of(row, column);
				}
			}
		}
		return null;
	}

	/**
	 * Adds the cell the point hits, first adding the cell half way when the stroke jumps over
	 * one in a straight line (e.g. from row 0 to row 2 in the same column).
	 */
	private void detectAndAddHit(float x, float y) {
		Cell cell = checkForNewHit(x, y);
		if (cell == null) {
			return;
		}
		if (!mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.row - last.row;
			int dColumn = cell.column - last.column;
			// Runs only for jumps of 0 or 2 rows and columns. For example, (0,0) to (2,2) adds
			// (1,1) first, while a move such as (0,0) to (2,1) adds nothing in between.
			if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
				int midRow = last.row + dRow / 2;
				int midColumn = last.column + dColumn / 2;
				// A midpoint already in the pattern is not added a second time.
				if ((dRow != 0 || dColumn != 0) && !mPatternDrawLookup[midRow][midColumn]) {
					addCellToPattern(Cell.of(midRow, midColumn));
				}
			}
		}
		addCellToPattern(cell);
		// FLAG_IGNORE_GLOBAL_SETTING vibrates even when the system touch feedback setting is off,
		// so setTactileFeedbackEnabled is the only switch.
		if (mEnableHapticFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY,
					HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
		}
	}

	private void addCellToPattern(Cell cell) {
		mPatternDrawLookup[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mOnPatternListener != null) {
			// The listener gets a copy, so keeping or changing it does not touch mPattern.
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false while input is disabled lets the event go to other handlers; no reset
		// happens, so a shown result stays visible.
		if (!mInputEnabled || !isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// Every new touch wipes the previous pattern, including one shown as Wrong.
			resetPattern();
			Cell hit = checkForNewHit(x, y);
			if (hit != null) {
				mPatternInProgress = true;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternStart();
				}
				detectAndAddHit(x, y);
			} else {
				// A touch that starts between cells reports cleared; moveTo reports start later,
				// when the finger reaches a cell.
				mPatternInProgress = false;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternCleared();
				}
			}
			mInProgressX = x;
			mInProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Historical points are replayed in order, so a fast swipe still passes through every
			// cell it crossed between two events.
			for (int i = 0; i < event.getHistorySize(); i++) {
				moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			moveTo(x, y);
			mInProgressX = x;
			mInProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			if (!mPattern.isEmpty()) {
				mPatternInProgress = false;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			// Cancel, for example when a parent takes over the gesture, discards the pattern and
			// reports it cleared.
			mPatternInProgress = false;
			resetPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			return true;
		}
		return false;
	}

	private void moveTo(float x, float y) {
		int before = mPattern.size();
		detectAndAddHit(x, y);
		// Start is reported once, and only when this move added the first cell of a touch that
		// began off the grid.
		if (before == 0 && !mPattern.isEmpty()) {
			mPatternInProgress = true;
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternStart();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Stealth hides the pattern only while it is not marked Wrong; a wrong attempt is always
		// shown.
		boolean showPath = !mInStealthMode || mPatternDisplayMode == DisplayMode.Wrong;
		boolean wrong = mPatternDisplayMode == DisplayMode.Wrong;
		float size = Math.min(mSquareWidth, mSquareHeight);

		for (int row = 0; row < 3; row++) {
			for (int column = 0; column < 3; column++) {
				boolean drawn = showPath && mPatternDrawLookup[row][column];
				drawCell(canvas, getCenterXForColumn(column), getCenterYForRow(row), size, drawn, wrong);
			}
		}

		if (!showPath || mPattern.isEmpty()) {
			return;
		}
		// arrows towards the next cell
		Drawable arrow = wrong ? mArrowRedUp : mArrowGreenUp;
		if (arrow != null) {
			for (int i = 0; i < mPattern.size() - 1; i++) {
				Cell from = mPattern.get(i);
				Cell to = mPattern.get(i + 1);
				float cx = getCenterXForColumn(from.column);
				float cy = getCenterYForRow(from.row);
				// atan2 gives the direction to the next cell, with 0 pointing right; adding 90
				// degrees turns an up-pointing arrow onto it. For example, a move straight down
				// gives 90 + 90 = 180.
				double angle = Math.toDegrees(Math.atan2(getCenterYForRow(to.row) - cy,
						getCenterXForColumn(to.column) - cx)) + 90;
				// save and restore keep this rotation from reaching the next arrow and the stroke.
				canvas.save();
				canvas.rotate((float) angle, cx, cy);
				drawCentered(canvas, arrow, cx, cy, size * 0.8f);
				canvas.restore();
			}
		}
		// the stroke
		mCurrentPath.rewind();
		for (int i = 0; i < mPattern.size(); i++) {
			Cell cell = mPattern.get(i);
			float cx = getCenterXForColumn(cell.column);
			float cy = getCenterYForRow(cell.row);
			if (i == 0) {
				mCurrentPath.moveTo(cx, cy);
			} else {
				mCurrentPath.lineTo(cx, cy);
			}
		}
		// While the finger is down, the stroke continues from the last cell to the touch point.
		if (mPatternInProgress) {
			mCurrentPath.lineTo(mInProgressX, mInProgressY);
		}
		mPathPaint.setColor(wrong ? COLOR_RED : mLineColor);
		// Half transparent, so the cells under the stroke stay visible; it is set after the colour
		// because setColor also sets alpha.
		mPathPaint.setAlpha(128);
		canvas.drawPath(mCurrentPath, mPathPaint);
	}

	private void drawCell(Canvas canvas, float cx, float cy, float size, boolean drawn, boolean wrong) {
		// Each image is optional; when a drawable is absent, a painted ring or dot in the state's
		// colour takes its place.
		Drawable circle = !drawn ? mCircleNormal : (wrong ? mCircleRed : mCircleGreen);
		Drawable btn = drawn ? mBtnTouched : mBtnNormal;
		int color = !drawn ? COLOR_NORMAL : (wrong ? COLOR_RED : COLOR_GREEN);
		if (circle != null) {
			drawCentered(canvas, circle, cx, cy, size * 0.8f);
		} else {
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setColor(color);
			canvas.drawCircle(cx, cy, size * 0.35f, mPaint);
		}
		if (btn != null) {
			drawCentered(canvas, btn, cx, cy, size * 0.8f);
		} else {
			mPaint.setStyle(Paint.Style.FILL);
			mPaint.setColor(color);
			// A taken dot is drawn larger: 0.12 of the square side instead of 0.08.
			canvas.drawCircle(cx, cy, size * (drawn ? 0.12f : 0.08f), mPaint);
		}
	}

	/**
	 * Draws the drawable centred on the point, at its own size but no bigger than maxSize.
	 */
	private void drawCentered(Canvas canvas, Drawable d, float cx, float cy, float maxSize) {
		// A drawable with no intrinsic size fills maxSize.
		int w = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : (int) maxSize;
		int h = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : (int) maxSize;
		// The image only shrinks and never grows: a 200x100 image with maxSize 144 scales by 0.72
		// to 144x72, while a 100x100 one stays 100x100.
		float scale = Math.min(1f, maxSize / Math.max(w, h));
		int hw = (int) (w * scale / 2);
		int hh = (int) (h * scale / 2);
		d.setBounds((int) cx - hw, (int) cy - hh, (int) cx + hw, (int) cy + hh);
		d.draw(canvas);
	}
}
