/*
 * Adds an edit mode to a RecyclerView in which one child is highlighted and can be reordered,
 * resized or edited. A press on the centre arrows of the selected child starts an ItemTouchHelper
 * drag. A press on its top or bottom handle starts a resize, tracked in the top and bottom fields.
 * A tap on its right strip opens a list popup whose choice arrives in onClick. Every change goes
 * through the SettingsProvider given to setMainPresenter, which must be set before edit mode is
 * used, and the list updates only when the provider returns true.
 */
package com.example.negativeonescreen.pro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.example.xf.negativeonescreen.pro.R;
import com.example.xf.negativeonescreen.pro.settings.SettingsProvider;
import com.example.xf.negativeonescreen.pro.util.CommonUtils;
import com.example.xf.negativeonescreen.pro.util.Toaster;

import java.lang.reflect.Method;

public class EditModeRecyclerView extends RecyclerView implements ColorPickerPopup.OnColorPickedListener, ListPopup.OnItemClickListener {

    /**
     * All icon geometry and hit zones scale from iconSize, which is 10 dp in pixels, and
     * circleRadius is a fifth of it; e.g. with iconSize 20 px the dots have radius 4 px and a
     * handle's hit band reaches 16 px either side of an edge.
     */
    private float iconSize = CommonUtils.dpToPx(10.0F);
    private float circleRadius = iconSize / 5;
    private boolean editMode;
    private Paint paint;
    private ItemTouchHelper itemTouchHelper;
    private Path arrowPath;
    private Path dotsPath;
    private SettingsProvider mainPresenter;
    /**
     * downTime and downY come from the last ACTION_DOWN and decide on ACTION_UP whether the
     * gesture was a tap; lastTouchY is the previous event's y, so each move adds only the change
     * since then.
     */
    private long downTime;
    private float downY;
    private float lastTouchY;
    /**
     * Live edge positions during a handle drag, in the same space as the child's getTop() plus
     * getScrollY(); draw uses them instead of the layout edges while dragging.
     */
    private float top;
    private float bottom;
    /**
     * Holds one of the three constants below; only the two drag states keep events from the base
     * class.
     */
    private int state;
    private int STATE_IDLE = 0;
    private int STATE_DRAG_TOP = 1;
    private int STATE_DRAG_BOTTOM = 2;
    /**
     * The highlighted child; null outside edit mode, and replaced by taps, by deletion and when
     * edit mode starts.
     */
    private View selectedView;

    public EditModeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMainPresenter(SettingsProvider mainPresenter) {
        this.mainPresenter = mainPresenter;
    }

    /**
     * Only a switch from off to on builds the helper and drawing objects, and only a switch from
     * on to off releases them; a repeated call in the same direction just redraws.
     */
    public void setEditMode(boolean editMode) {
        if (editMode && !this.editMode) {
            // Allows dragging up and down, never swiping, and with long-press drag off a drag
            // starts only through startDrag in onTouchEvent.
            itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(RecyclerView recyclerView, ViewHolder viewHolder) {
                    final int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                    final int swipeFlags = 0;
                    return makeMovementFlags(dragFlags, swipeFlags);
                }

                @Override
                public boolean onMove(RecyclerView recyclerView, ViewHolder viewHolder, ViewHolder target) {
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();
                    // The provider decides whether the swap is stored, and the adapter hears of
                    // the move only when it was, so shown and stored order stay the same.
                    if (mainPresenter.swapCards(fromPosition, toPosition)) {
                        getAdapter().notifyItemMoved(fromPosition, toPosition);
                        return true;
                    }
                    return false;
                }

                @Override
                public void onSwiped(ViewHolder viewHolder, int direction) {
                }

                @Override
                public boolean isLongPressDragEnabled() {
                    return false;
                }
            });
            itemTouchHelper.attachToRecyclerView(this);
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
            paint.setColor(0x55000000);
            paint.setStrokeWidth(5);
            this.arrowPath = new Path();
            this.dotsPath = new Path();
            // Starts with the last attached child selected; with no children getChildAt returns
            // null and draw shows nothing.
            selectedView = getChildAt(getChildCount() - 1);
            state = STATE_IDLE;
            this.editMode = true;
        } else if (this.editMode) {
            this.editMode = false;
            try {
                // Detach the touch helper through its private cleanup method
                Method method = itemTouchHelper.getClass().getDeclaredMethod("destroyCallbacks");
                method.setAccessible(true);
                method.invoke(itemTouchHelper);
                itemTouchHelper = null;
            } catch (Exception e) {
                e.printStackTrace();
                Toaster.showShort(e.getMessage());
            }
            // Touch and draw code read these only while editMode is true, which is already false
            // here.
            this.selectedView = null;
            this.arrowPath = null;
            this.dotsPath = null;
            this.paint = null;
        }
        invalidate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        // && binds before ||, so the base method always runs first and keeps its own touch
        // tracking; in edit mode every event is then taken from the children, and outside it the
        // base result is dropped wherever isDraggableAt holds.
        return super.onInterceptTouchEvent(e) && !isDraggableAt(e) || editMode;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (editMode) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Handles can be armed only from idle and only on the child already selected,
                    // so a first tap selects and a later press edits.
                    if (state == STATE_IDLE) {
                        View child = findChildViewUnder(event.getX(), event.getY());
                        if (child != null && selectedView == child) {
                            int middle = (selectedView.getLeft() + selectedView.getRight()) / 2;
                            // Both edges are snapshotted so a later move can shift one of them
                            // from a known start.
                            top = selectedView.getTop() + getScrollY();
                            bottom = selectedView.getBottom() + getScrollY();
                            // The top band is tested first, so on a child short enough for both
                            // bands to overlap, a press in the overlap resizes from the top.
                            if (event.getY() > top - circleRadius * 4 && event.getY() < top + circleRadius * 4) {
                                state = STATE_DRAG_TOP;
                            } else if (event.getY() > bottom - circleRadius * 4 && event.getY() < bottom + circleRadius * 4) {
                                state = STATE_DRAG_BOTTOM;
                            } else if (event.getX() > middle - iconSize * 2 && event.getX() < middle + iconSize * 2) {
                                state = STATE_IDLE;
                                itemTouchHelper.startDrag(getChildViewHolder(selectedView));
                            }
                        }
                    }
                    downTime = System.currentTimeMillis();
                    downY = event.getY();
                    lastTouchY = downY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (state == STATE_DRAG_TOP) {
                        // Keeps ancestors from taking the gesture while a handle is dragged.
                        requestDisallowInterceptTouchEvent(true);
                        // top follows the finger but stays at least 2 × iconSize above bottom;
                        // e.g. bottom 300, iconSize 20, top 250 and a 50 px move down give
                        // min(260, 300) = 260.
                        top = Math.min(bottom - iconSize * 2, top + event.getY() - lastTouchY);
                    } else if (state == STATE_DRAG_BOTTOM) {
                        requestDisallowInterceptTouchEvent(true);
                        // Mirror of the top case: bottom never rises above top + 2 × iconSize.
                        bottom = Math.max(top + iconSize * 2, bottom + event.getY() - lastTouchY);
                    }
                    lastTouchY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap means under 50 px of vertical travel within 200 ms. Tapping the right
                    // strip of the already selected child opens the menu. Any tap on a child that
                    // armed no handle makes it the selection, so a resize stays with its child.
                    if (Math.abs(downY - event.getY()) < 50 && System.currentTimeMillis() - downTime < 200) {
                        View child = findChildViewUnder(event.getX(), event.getY());
                        if (child != null) {
                            if (selectedView == child && event.getX() > selectedView.getRight() - iconSize * 2) {
                                new ListPopup(getContext()).setOnItemClickListener(this)
                                        .setItems(getResources().getStringArray(R.array.nositem_edit_options))
                                        .showAtLocation((View) getParent(), Gravity.CENTER, 0, 0);
                            }
                            if (state == STATE_IDLE) selectedView = child;
                        }
                    }
                    // After a handle drag, the height bottom − top is stored for the selected
                    // child's position, and the child is laid out again only if the provider
                    // accepted it.
                    if ((state == STATE_DRAG_TOP || state == STATE_DRAG_BOTTOM)
                            && mainPresenter.setCardHeight(getChildAdapterPosition(selectedView), (int) (bottom - top))) {
                        selectedView.requestLayout();
                    }
                    state = STATE_IDLE;
                    break;
            }
            // Redraw after each edit-mode event so the overlay tracks the finger.
            invalidate();
        }
        // During a handle drag the base class never sees the event, so the list does not scroll
        // under the finger; otherwise it handles the event as usual, and both paths report it
        // consumed.
        if (state == STATE_DRAG_TOP || state == STATE_DRAG_BOTTOM) {
            return true;
        } else {
            super.onTouchEvent(event);
            return true;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!editMode || selectedView == null) return;
        // A selected child that was scrolled off and detached is not drawn.
        if (!selectedView.isAttachedToWindow()) return;
        // Each edge uses the live field only while that edge is dragged; otherwise it uses the
        // layout edge plus translationY, so the overlay also follows a child that ItemTouchHelper
        // moves by translation.
        float top = state == STATE_DRAG_TOP ? this.top
                : selectedView.getTop() + getScrollY() + selectedView.getTranslationY();
        float bottom = state == STATE_DRAG_BOTTOM ? this.bottom
                : selectedView.getBottom() + getScrollY() + selectedView.getTranslationY();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x88000000);
        canvas.drawRect(selectedView.getLeft() + selectedView.getTranslationX(), top,
                selectedView.getRight(), bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffffffff);
        canvas.drawRect(selectedView.getLeft() + selectedView.getTranslationX(),
                top, selectedView.getRight(), bottom, paint);
        // The icons sit at the child's laid-out centre, not the resized one, so arrows and dots
        // stay still during a resize.
        int middle = (int) (
                (selectedView.getTop() + selectedView.getBottom()) / 2 + getScrollY()
                        + selectedView.getTranslationY()
        );
        // Arrows are drawn with the stroke style still set from the outline.
        drawArrows(canvas,
               (selectedView.getLeft() + selectedView.getRight()) / 2,
                middle);
        paint.setStyle(Paint.Style.FILL);
        drawDots(canvas, selectedView.getRight(), middle);
        // Handle circles of radius 10 px sit on the two edges that the press bands in onTouchEvent
        // are centred on.
        canvas.drawCircle((selectedView.getLeft() + selectedView.getRight()) / 2, top,
                10, paint);
        canvas.drawCircle((selectedView.getLeft() + selectedView.getRight()) / 2, bottom,
                10, paint);
    }

    /**
     * Three dots of radius iconSize / 5, four radii apart and iconSize left of x; e.g. iconSize 20
     * puts them at y − 16, y and y + 16, inside the 2 × iconSize strip a tap tests to open the
     * menu.
     */
    private void drawDots(Canvas canvas, float x, float y) {
        dotsPath.reset();
        dotsPath.moveTo(x - iconSize / 2, y);
        float radius = iconSize / 5;
        dotsPath.addCircle(x - iconSize, y - 4 * radius,
                radius, Path.Direction.CCW);
        dotsPath.addCircle(x - iconSize, y, radius, Path.Direction.CCW);
        dotsPath.addCircle(x - iconSize, y + 4 * radius,
                radius, Path.Direction.CCW);
        canvas.drawPath(dotsPath, paint);
    }

    /**
     * Two chevrons 2 × iconSize wide centred on x, the upper peaking at y − iconSize and the lower
     * at y + iconSize, covering the zone that starts a reorder drag.
     */
    private void drawArrows(Canvas canvas, float x, float y) {
        arrowPath.reset();
        arrowPath.moveTo(x - iconSize, y - iconSize / 2);
        arrowPath.rLineTo(iconSize, -iconSize / 2);
        arrowPath.rLineTo(iconSize, iconSize / 2);
        arrowPath.moveTo(x - iconSize, y + iconSize / 2);
        arrowPath.rLineTo(iconSize, iconSize / 2);
        arrowPath.rLineTo(iconSize, -iconSize / 2);
        canvas.drawPath(arrowPath, paint);
    }

    /**
     * True only for a child whose tag is the Boolean true and a touch below that child's vertical
     * centre.
     */
    private boolean isDraggableAt(MotionEvent event) {
        View itemView = findChildViewUnder(event.getX(), event.getY());
        return itemView != null && itemView.getTag() != null && (boolean) itemView.getTag()
                && event.getY() > (itemView.getTop() + itemView.getBottom()) / 2 + getScrollY();
    }

    /**
     * action is the index of the chosen popup item: 0 and 1 open colour pickers, 2 resets the
     * card, 3 only refreshes it and 4 deletes it; any other value does nothing.
     */
    @Override
    public void onClick(int action) {
        int position = getChildAdapterPosition(selectedView);
        ColorPickerPopup pickerPopup;
        switch (action) {
            // This picker starts from the card's current background colour, so selectedView must
            // be a NosCardView; the other picker starts from white.
            case 0: pickerPopup = new ColorPickerPopup(getContext(), 0,
                    ((NosCardView) selectedView).getCardBackgroundColor().getDefaultColor(), this);
                break;
            case 1: pickerPopup = new ColorPickerPopup(getContext(), 1, 0xFFFFFFFF, this);
                break;
            case 2:
                if (mainPresenter.resetCard(position)) {
                    selectedView.requestLayout();
                    getAdapter().notifyItemChanged(position);
                }
                return;
            case 3:
                selectedView.requestLayout();
                getAdapter().notifyItemChanged(position);
                return;
            case 4:
                if (mainPresenter.deleteCard(position)) {
                    getAdapter().notifyItemRemoved(position);
                    // After a deletion the selection moves to the last attached child.
                    selectedView = getChildAt(getChildCount() - 1);
                    this.state = STATE_IDLE;
                }
                return;
            default:
                return;
        }
        // Only the two picker cases reach this line; the rest return early.
        pickerPopup.showAtLocation((View) getParent(), Gravity.CENTER, 0, 0);
    }

    /**
     * type echoes the value passed to ColorPickerPopup in onClick: 0 rebinds the item, 1 only lays
     * the child out again, and a change the provider rejects leaves the view untouched.
     */
    @Override
    public void onColorPicked(int type, int pickedColor) {
        int position = getChildAdapterPosition(selectedView);
        if (type == 0 && mainPresenter.setBgColor(position, pickedColor)) {
            getAdapter().notifyItemChanged(position);
        } else if (type == 1 && mainPresenter.setTextColor(position, pickedColor)) {
            selectedView.requestLayout();
        }
    }
}
