/*
 * Turns one touch stroke into an ordered list of distinct grid cells and draws that stroke.
 * ACTION_DOWN clears any earlier pattern and starts a stroke. Each move adds every newly hit cell,
 * including the batched historical samples. On lift, a copy of the list goes to the listener. The
 * caller then colours the result through setDisplayMode and resets it with clearPattern. onDraw
 * reads the "lock_is_hide_line" setting on every frame and rebuilds the path from mPattern each
 * time.
 */
package app.hider.lock.app.apphider.hideapps.apphider.applock.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 grid of dots the user connects with one finger stroke. The cells touched are collected in
 * order and reported to the OnPatternListener when the finger lifts. The grid fills the view's
 * current width and height, each cell taking a third of each.
 */
public class LockPatternView extends View {

    /** One dot of the grid. Instances are shared, so equal positions are the same object. */
    public static class Cell {
        /**
         * Built once in the static block. Because of() always returns these instances, comparing
         * cells by identity in List.contains finds repeated positions.
         */
        private static final Cell[][] CELLS = new Cell[3][3];

        static {
            for (int row = 0; row < 3; row++) {
                for (int column = 0; column < 3; column++) {
                    CELLS[row][column] = new Cell(row, column);
                }
            }
        }

        private final int row;
        private final int column;

        private Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }

        /**
         * Only rows and columns 0 to 2 are valid; anything else throws
         * ArrayIndexOutOfBoundsException.
         */
        public static Cell of(int row, int column) {
            return CELLS[row][column];
        }

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }
    }

    /** Colours the drawn pattern: Correct while drawing or after a match, Wrong after a miss. */
    public enum DisplayMode {
        Correct, Wrong
    }

    public interface OnPatternListener {
        void onPatternDetected(List<Cell> pattern);
    }

    private static final int COLOR_DOT = 0xFFE0E0E0;
    private static final int COLOR_CORRECT = 0xFFFFC107;
    private static final int COLOR_WRONG = Color.RED;

    /**
     * Cells in drawing order. Capacity 9 is enough because addCellAt never adds a cell twice.
     */
    private final List<Cell> mPattern = new ArrayList<>(9);
    private DisplayMode mDisplayMode = DisplayMode.Correct;
    private OnPatternListener mOnPatternListener;
    private boolean mTactileFeedbackEnabled;
    /**
     * True from ACTION_DOWN until ACTION_UP. While set, onDraw extends the line to the finger.
     */
    private boolean mInProgress;
    private float mFingerX, mFingerY;

    /**
     * Set in onSizeChanged and zero before the first layout. Until then the hit radius is zero, so
     * almost no touch hits a cell.
     */
    private float mCellWidth, mCellHeight;
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mPath = new Path();

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPathPaint.setStyle(Paint.Style.STROKE);
        mPathPaint.setStrokeJoin(Paint.Join.ROUND);
        mPathPaint.setStrokeCap(Paint.Cap.ROUND);
        // 6 dp in pixels, for example 12 px at density 2.
        mPathPaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void setOnPatternListener(OnPatternListener onPatternListener) {
        mOnPatternListener = onPatternListener;
    }

    public void setTactileFeedbackEnabled(boolean tactileFeedbackEnabled) {
        mTactileFeedbackEnabled = tactileFeedbackEnabled;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        mDisplayMode = displayMode;
        invalidate();
    }

    /** Removes every chosen cell and goes back to the Correct colour. */
    public void clearPattern() {
        mPattern.clear();
        mInProgress = false;
        mDisplayMode = DisplayMode.Correct;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize keeps the parent's size for AT_MOST and EXACTLY and falls back to 300 dp
        // only when the spec is UNSPECIFIED.
        int defaultSize = (int) (300 * getResources().getDisplayMetrics().density);
        int width = getDefaultSize(defaultSize, widthMeasureSpec);
        int height = getDefaultSize(defaultSize, heightMeasureSpec);
        // Square where the parent leaves a choice: the smaller side wins.
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
            width = Math.min(width, height);
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = Math.min(width, height);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Example: a 900 px side gives 300 px cells with centres at 150, 450 and 750.
        mCellWidth = w / 3f;
        mCellHeight = h / 3f;
    }

    private float centerX(int column) {
        return mCellWidth * (column + 0.5f);
    }

    private float centerY(int row) {
        return mCellHeight * (row + 0.5f);
    }

    /** The cell whose centre lies within the hit radius of (x, y), or null. */
    private Cell cellAt(float x, float y) {
        // 35% of the smaller cell side, 105 px for 300 px cells. Centres are a full cell apart, so
        // the hit circles never overlap and at most one cell matches. A point between dots matches
        // none.
        float radius = Math.min(mCellWidth, mCellHeight) * 0.35f;
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                float dx = x - centerX(column);
                float dy = y - centerY(row);
                if (dx * dx + dy * dy <= radius * radius) {
                    return Cell.of(row, column);
                }
            }
        }
        return null;
    }

    private void addCellAt(float x, float y) {
        Cell cell = cellAt(x, y);
        // Passing over an already chosen dot again adds nothing, so a pattern has at most 9 cells.
        if (cell != null && !mPattern.contains(cell)) {
            mPattern.add(cell);
            if (mTactileFeedbackEnabled) {
                performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Not consuming the event lets it go to other handlers while the view is disabled.
        if (!isEnabled()) {
            return false;
        }
        mFingerX = event.getX();
        mFingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new stroke replaces whatever was left on screen.
                clearPattern();
                mInProgress = true;
                addCellAt(mFingerX, mFingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                // A MOVE event may carry several earlier positions. Checking each one keeps a fast
                // swipe from skipping a dot between frames.
                for (int i = 0; i < event.getHistorySize(); i++) {
                    addCellAt(event.getHistoricalX(i), event.getHistoricalY(i));
                }
                addCellAt(mFingerX, mFingerY);
                break;
            case MotionEvent.ACTION_UP:
                // The point where the finger lifts can still land on a new cell.
                addCellAt(mFingerX, mFingerY);
                mInProgress = false;
                // A stroke that touched no dot reports nothing.
                if (!mPattern.isEmpty() && mOnPatternListener != null) {
                    // Passes a copy, so the next ACTION_DOWN clearing mPattern does not empty the
                    // list the listener kept.
                    mOnPatternListener.onPatternDetected(new ArrayList<>(mPattern));
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke is discarded without being reported.
                clearPattern();
                break;
        }
        invalidate();
        // Returning true for every action keeps the MOVE and UP events of the stroke coming to
        // this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = mDisplayMode == DisplayMode.Wrong ? COLOR_WRONG : COLOR_CORRECT;
        // "Hide pattern" in the settings keeps the stroke and the chosen dots from showing.
        boolean hidden = MainUtil.getInstance().getBoolean("lock_is_hide_line", false);
        // 8% of the smaller cell side, for example 24 px for 300 px cells. Chosen dots are 1.5
        // times larger, 36 px.
        float dotRadius = Math.min(mCellWidth, mCellHeight) * 0.08f;

        if (!hidden && !mPattern.isEmpty()) {
            // Resets the path before rebuilding it from mPattern on every frame.
            mPath.rewind();
            for (int i = 0; i < mPattern.size(); i++) {
                Cell cell = mPattern.get(i);
                if (i == 0) {
                    mPath.moveTo(centerX(cell.getColumn()), centerY(cell.getRow()));
                } else {
                    mPath.lineTo(centerX(cell.getColumn()), centerY(cell.getRow()));
                }
            }
            if (mInProgress) {
                mPath.lineTo(mFingerX, mFingerY);
            }
            mPathPaint.setColor(color);
            canvas.drawPath(mPath, mPathPaint);
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // While the pattern is hidden, every dot is drawn plain at the base size, so
                // nothing shows which cells were chosen.
                boolean chosen = !hidden && mPattern.contains(Cell.of(row, column));
                mDotPaint.setColor(chosen ? color : COLOR_DOT);
                canvas.drawCircle(centerX(column), centerY(row), chosen ? dotRadius * 1.5f : dotRadius, mDotPaint);
            }
        }
    }
}
