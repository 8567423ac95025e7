package com.obreno.apps.pregnancy.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.parkwayhealth.Maternity.R;

public class ScaleScrollView extends HorizontalScrollView {

  private int tickWidth;
  private int currentTick;
  private int subdivisions = 10;
  private boolean touching = false;
  private boolean snapping;
  private boolean moved = false;
  private TickListener listener;

  public interface TickListener {
    public void onTickChanged(int currentTick);
    public void onTickSnapped(int currentTick);
  }

  public ScaleScrollView(Context context) {
    super(context);
    init();
  }

  private void init() {
    Drawable scale_drawable = getContext().getResources().getDrawable(
      R.drawable.bg_tickmarks_metric);
    // With a 200 px drawable and 10 subdivisions a tick is 20 px. The drawable must be at least 10
    // px wide, or tickWidth is 0 and every modulo below throws ArithmeticException.
    this.tickWidth = scale_drawable.getIntrinsicWidth() / this.subdivisions;

    this.setClipToPadding(false);
    this.setClipChildren(false);
    this.setHorizontalScrollBarEnabled(false);
    this.setOverScrollMode(View.OVER_SCROLL_NEVER);


    this.setOnTouchListener(new OnTouchListener() {

      @Override
      public boolean onTouch(View view, MotionEvent e) {

        if (e.getAction() == MotionEvent.ACTION_DOWN) {
          touching = true;
          snapping = false;
        } else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
          touching = false;
          snapToTick();
          // Returning true consumes the release when the last scroll step was at most 1 px, so the
          // scroll view starts no fling over the snap.
          return !moved;
        }
        return false;
      }
    });
  }

  // Rounds a scroll position up or down to the nearest tick boundary.
  private int roundToTick(int scrollXPos) {
    int newXPos = scrollXPos;
    // With 20 px ticks, 47 has remainder 7, below 10, and goes down to 40; 53 has remainder 13 and
    // goes up to 60.
    if (scrollXPos % this.tickWidth >= this.tickWidth / 2) {
      while (Math.abs(newXPos) % this.tickWidth != 0) {
        newXPos++;
      }
    } else {
      while (Math.abs(newXPos) % this.tickWidth != 0) {
        newXPos--;
      }
    }
    return newXPos;
  }

  private int positionToTick(int pos) {
    // Integer division, so 60 with 20 px ticks is tick 3.
    return pos / this.tickWidth;
  }

  private int getSnappedScrollX() {
    return this.roundToTick(this.getScrollX());
  }

  private void snapToTick() {

    int finalXPos = this.getSnappedScrollX();
    // Set before the animation starts so that the scroll callbacks it produces are recognised as
    // part of the snap.
    snapping = true;
    smoothScrollTo(finalXPos, 0);

    this.currentTick = this.positionToTick(finalXPos);
    if (listener != null) {
      int tick = currentTick;
      // Positions left of the first tick are reported as tick 0.
      if (tick <= 0) tick = 0;
      listener.onTickSnapped(tick);
    }
  }

  @Override
  protected void onScrollChanged(int scrollx, int scrolly, int oldx, int oldy) {

    super.onScrollChanged(scrollx, scrolly, oldx, oldy);

    this.currentTick = this.positionToTick(this.roundToTick(scrollx));

    int tick = currentTick;
    if (currentTick <= 0) tick = 0;

    if (listener != null) listener.onTickChanged(tick);

    int distance = Math.abs(scrollx - oldx);
    moved = distance > 1;

    if (touching) return;

    int currentPosition = getScrollX();

    if (snapping) {
      if (currentPosition % tickWidth == 0) snapping = false;
      return;
    }

    // When not touching, a step under 2 px off a tick boundary is taken as a fling coming to rest,
    // and it is snapped.
    if (currentPosition % this.tickWidth != 0 && distance < 2) {
      this.snapToTick();
    }
  }

  public void setCurrentTicks(int ticks) {
    currentTick = ticks;
    // With 20 px ticks, tick 3 scrolls to x = 60.
    int xPos = ticks * this.tickWidth;
    this.scrollTo(xPos, 0);
  }

  public void setListener(TickListener listener) {
    this.listener = listener;
  }

  public ScaleScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ScaleScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }
}
