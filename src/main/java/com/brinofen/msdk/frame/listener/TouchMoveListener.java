/*
 * Drags a view with the finger inside the bounds that OnLayoutSize reports, and treats a short
 * touch as a check. ACTION_DOWN asks OnCanMove and records the start point. Each ACTION_MOVE
 * shifts the view by the raw-coordinate change since the last event, clamps it to the bounds,
 * places it through ScreenUtil and reports the new left/top to OnMove. ACTION_UP measures how far
 * the finger went from the start point and calls OnMoveed for a drag or OnCheck for a short touch.
 * Every callback is optional, but without a positive width and height every event is left
 * unhandled.
 */
package com.brinofen.msdk.frame.listener;

import android.view.MotionEvent;
import android.view.View;

import com.brinofen.msdk.frame.utils.ScreenUtil;

public class TouchMoveListener implements View.OnTouchListener {

	public interface OnCanMove {
		public boolean onCanMove();
	}

	public interface OnMove {
		public void onMove(int _left, int _top);
	}

	public interface OnMoveed {
		public void onMoveed();
	}

	public interface OnCheck {
		public void onCheck();
	}
	
	public interface OnLayoutSize {
		public int getWidth();
		public int getHeight();
	}

	/**
	 * Smallest Manhattan distance in pixels between the down and up points that counts as a drag.
	 */
	private int m_minDistance = 10;
	/**
	 * Raw point of the previous event, so each move applies only the change since then.
	 */
	private int m_lastX;
	private int m_lastY;
	/**
	 * Raw point of ACTION_DOWN, used only for the total distance on ACTION_UP.
	 */
	private int m_originX;
	private int m_originY;
	/**
	 * Decided at ACTION_DOWN and checked by every ACTION_MOVE of that gesture.
	 */
	private boolean m_canMove;
	private OnCanMove m_OnCanMove;
	private OnMove m_OnMove;
	private OnMoveed m_OnMoveed;
	private OnCheck m_OnCheck;
	private OnLayoutSize m_OnLayoutSize;

	public void setMinDistance(int _v) {
		// Values below 1 fall back to the default, so setMinDistance(0) gives 10.
		m_minDistance = _v < 1 ? 10 : _v; 
	}
	public void setOnCanMove(OnCanMove _v) {
		m_OnCanMove = _v;
	}
	public void setOnMove(OnMove _v) {
		m_OnMove = _v;
	}
	public void setOnMoveed(OnMoveed _v) {
		m_OnMoveed = _v;
	}
	public void setOnCheck(OnCheck _v) {
		m_OnCheck = _v;
	}
	public void setOnLayoutSize(OnLayoutSize _v) {
		m_OnLayoutSize = _v;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		int _screenWidth = m_OnLayoutSize!=null?
				m_OnLayoutSize.getWidth():0;
		int _screenHeight = m_OnLayoutSize!=null?
				m_OnLayoutSize.getHeight():0;
		// Without usable bounds there is nothing to clamp against, so the touch goes to the view's
		// own handling.
		if (_screenWidth <= 0 || _screenHeight <= 0) {
			return false;
		}
		
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			m_canMove = m_OnCanMove == null || m_OnCanMove.onCanMove();
			if (m_canMove) {
				m_lastX = (int) event.getRawX();
				m_lastY = (int) event.getRawY();
				m_originX = m_lastX;
				m_originY = m_lastY;
			}
			// Returns false so the view still gets its normal press and click handling. When
			// onCanMove refuses, the last and origin points stay as they were and the gesture does
			// not drag.
			return false;

		case MotionEvent.ACTION_UP:
			// a drag ends the gesture; a short touch counts as a click
			int distance =  Math.abs((int) event.getRawX() - m_originX) + 
					  Math.abs((int) event.getRawY() - m_originY);

			// Down at (100,200) and up at (106,205) gives 6+5=11, which is at least 10, so it
			// counts as a drag.
			if (distance >= m_minDistance) {
				if (m_OnMoveed != null) {
					m_OnMoveed.onMoveed();
				}
				// Consuming the up event keeps the view from also firing its click after a drag.
				return true;
			}
			else if (m_OnCheck != null) {
				m_OnCheck.onCheck();
			}
			return false;

		case MotionEvent.ACTION_MOVE:
			if (!m_canMove) {
				return false;
			}
			int _dx = (int) event.getRawX() - m_lastX;
			int _dy = (int) event.getRawY() - m_lastY;
			// New edges if the whole change were applied; the clamp below uses them.
			int _l = view.getLeft() + _dx;
			int _r = view.getRight() + _dx;
			int _t = view.getTop() + _dy;
			int _b = view.getBottom() + _dy;
			// keep the view inside the layout bounds
			if (_l < 0) {
				_l = 0;
			} else if (_r > _screenWidth) {
				// Puts the right edge exactly on the bound: width 1080 and a view 200 wide give
				// left 880.
				_l = _screenWidth - view.getWidth();
			}
			if (_t < 0) {
				_t = 0;
			} else if (_b > _screenHeight) {
				_t = _screenHeight - view.getHeight();
			}
			ScreenUtil.setPosition(view, _l, _t);
			if (m_OnMove != null) {
				m_OnMove.onMove(_l, _t);
			}
			// Taken from the event itself rather than the clamped position, so a clamped view does
			// not build up a lag.
			m_lastX = (int) event.getRawX();
			m_lastY = (int) event.getRawY();

		}
		return false;
	}
}
