/*
 * A drawable, touchable powerup button with normal, pressed and disabled images, an optional label
 * and an optional use count. Setters chain to configure it, and onSizeChanged then builds the
 * label paint and takes bounds from the size listener. onTouch switches the image to be shown and
 * fires the down or up listener. onDraw paints that image, or the disabled one, with a shadowed
 * label. onSizeChanged must run before onDraw, and bounds must exist before any touch or draw.
 */
package checkers2.gphone.game.module.data;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.MotionEvent;

import baseapp.gphone.main.util.ImageResourceDepot;

import checkers2.gphone.game.module.GameManager;

public class PowerupItem {
    private PowerupItemType type = PowerupItemType.ImageButtonWithText;
    private String name;
    private String text = "";
    private Rect bounds;
    private Paint textPaint;
    private boolean isVisible = true;
    private boolean isClickable = true;
    private int normalImageRid = -1;
    private int pressedImageRid = -1;
    private int disabledImageRid = -1;
    private int showingImageRid = -1;
    private int margin = 0;
    /**
     * A count of -1 means unlimited: reduceCount leaves it alone and the label shows no number. A
     * count of 0 blocks touches and draws the disabled image.
     */
    private int count = -1;

    private IOnSizeChangedListener onSizeChangedListener;
    private IOnClickUpListener onClickUpListener;
    private IOnClickDownListener onClickDownListener;

    /**
     * Instances come only from newInstance and are then set up through the chained setters.
     */
    private PowerupItem() {
    }

    public static PowerupItem newInstance() {
        return new PowerupItem();
    }

    public PowerupItem setName(String name) {
        this.name = name;
        return this;
    }

    public String getName() {
        return name;
    }

    public PowerupItem setCount(int count) {
        this.count = count;
        return this;
    }

    /**
     * Example: a count of 2 reduced by 5 becomes -3 and is clamped to 0, which disables the item.
     */
    public PowerupItem reduceCount(int deltaCount) {
        if (count != -1) {
            count -= deltaCount;
            if (count < 0) count = 0;
        }
        return this;
    }

    public int getCount() {
        return count;
    }

    public PowerupItem setMargin(int margin) {
        this.margin = margin;
        return this;
    }

    public PowerupItem setOnSizeChangedListener(IOnSizeChangedListener onSizeChangedListener) {
        this.onSizeChangedListener = onSizeChangedListener;
        return this;
    }

    public PowerupItem setOnClickUpListener(IOnClickUpListener onClickUpListener) {
        this.onClickUpListener = onClickUpListener;
        return this;
    }

    public PowerupItem setOnClickDownListener(IOnClickDownListener onClickDownListener) {
        this.onClickDownListener = onClickDownListener;
        return this;
    }

    public PowerupItem setNormalImageRid(int normalImageRid) {
        this.normalImageRid = normalImageRid;
        // Also resets the shown image, so the item starts out drawn in its normal state.
        showingImageRid = normalImageRid;
        return this;
    }

    public PowerupItem setPressedImageRid(int pressedImageRid) {
        this.pressedImageRid = pressedImageRid;
        return this;
    }

    public PowerupItem setDisabledImageRid(int disabledImageRid) {
        this.disabledImageRid = disabledImageRid;
        return this;
    }

    public PowerupItem setIsVisible(boolean isVisible) {
        this.isVisible = isVisible;
        return this;
    }

    public PowerupItem setIsClickable(boolean isClickable) {
        this.isClickable = isClickable;
        return this;
    }

    public PowerupItem setText(String text) {
        this.text = text;
        return this;
    }

    public PowerupItem setBounds(Rect bounds) {
        this.bounds  = bounds;
        return this;
    }

    /**
     * Without a listener, bounds stay as setBounds left them; the paint is still created here.
     */
    public void onSizeChanged() {
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(GameManager.BASE_FONT_SIZE);
        textPaint.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));

        if (onSizeChangedListener != null) {
            bounds = onSizeChangedListener.onSizeChanged(this);
            if (margin > 0) {
                // Example: bounds (0,0,100,60) with a margin of 5 become (5,5,95,55).
                bounds = new Rect(bounds.left + margin, bounds.top + margin,
                        bounds.right - margin, bounds.bottom - margin);
            }
        }
    }

    public void onTouch(int action, int x, int y) {
        // Reacts only when the item is clickable, its count is not 0 and the touch falls inside
        // bounds; isVisible is not checked here.
        if (isClickable && count != 0 && bounds.contains(x, y)) {
            // MOVE counts as a press too, so dragging inside the item calls the down listener on
            // every move event.
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                showingImageRid = pressedImageRid;
                if (onClickDownListener != null) onClickDownListener.onClickDown(this);

            } else if (action == MotionEvent.ACTION_UP) {
                showingImageRid = normalImageRid;
                if (onClickUpListener != null) onClickUpListener.onClickUp(this);
            }
        } else {
            // Any touch outside, or while disabled, restores the normal image, so dragging out
            // drops the pressed look without an up callback.
            showingImageRid = normalImageRid;
        }
    }

    public void onDraw(Canvas canvas) {
        if (!isVisible) return;
        // show correct image
        if (isClickable && count != 0) {
            canvas.drawBitmap(ImageResourceDepot.getInstance().
                    getImageByRidAndBounds(showingImageRid, bounds), bounds.left, bounds.top, null);

            if (text != null) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(GameManager.BASE_FONT_SIZE * 0.5f);
                // Example: text "Undo" with count 3 on bounds 100x60 at (0,0) draws "Undo(3)"
                // centred at x=51, y=40.
                drawShadowText(canvas, text + (count >= 0 ? ("(" + count + ")") : ""), textPaint,
                        0xFF330033, 0xFF660000, bounds.width()/2+1+ bounds.left, bounds.height()/3*2 + bounds.top);
            }
        } else {
            // Disabled branch: same layout, but with the disabled image and grey label colour.
            canvas.drawBitmap(ImageResourceDepot.getInstance().
                    getImageByRidAndBounds(disabledImageRid, bounds), bounds.left, bounds.top, null);

            if (text != null) {
                textPaint.setTextAlign(Paint.Align.CENTER);
                textPaint.setTextSize(GameManager.BASE_FONT_SIZE * 0.5f);
                drawShadowText(canvas, text + (count >= 0 ? ("(" + count + ")") : ""), textPaint,
                        0xFF330033, 0xFF555555, bounds.width()/2+1+ bounds.left, bounds.height()/3*2 + bounds.top);
            }
        }
    }

    /**
     * Shadow at (x,y), then text one pixel up and left, so the shadow shows below and to the
     * right; the paint keeps textColor afterwards.
     */
    private void drawShadowText(Canvas canvas, String text, Paint paint, int shadowColor, int textColor, int x, int y) {
        paint.setColor(shadowColor);
        canvas.drawText(text, x, y, paint);
        paint.setColor(textColor);
        canvas.drawText(text, x-1, y-1, paint);
    }

}
