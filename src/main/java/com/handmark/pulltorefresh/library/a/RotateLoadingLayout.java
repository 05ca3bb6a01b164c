package com.handmark.pulltorefresh.library.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.obbelix.comm_lib.R;

public class RotateLoadingLayout extends b {

	private final Animation rotateAnimation;
	private final Matrix matrix;

	private final boolean rotateWhilePulling;

	private float pivotX, pivotY;

	public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation scrollDirection, TypedArray attrs) {
		super(context, mode, scrollDirection, attrs);

		rotateWhilePulling = attrs.getBoolean(R.styleable.PullToRefresh_ptrRotateDrawableWhilePulling,
				true);

		b_3.setScaleType(ImageView.ScaleType.MATRIX);
		matrix = new Matrix();
		b_3.setImageMatrix(matrix);

		rotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(a_4);
		rotateAnimation.setDuration(1200);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setRepeatMode(Animation.RESTART);
	}

	@Override
	public void a(Drawable imageDrawable) {
		if (null != imageDrawable) {
			pivotX = Math.round(imageDrawable.getIntrinsicWidth() / 2f);
			pivotY = Math.round(imageDrawable.getIntrinsicHeight() / 2f);
		}
	}

	@Override
	protected void a(float scaleOfLayout) {
		float angle;
		if (rotateWhilePulling) {
			angle = scaleOfLayout * 90f;
		} else {
			angle = Math.max(0f, Math.min(180f, scaleOfLayout * 360f - 180f));
		}

		matrix.setRotate(angle, pivotX, pivotY);
		b_3.setImageMatrix(matrix);
	}

	@Override
	protected void a() {
		// NO-OP
	}

	@Override
	protected void b() {
		b_3.startAnimation(rotateAnimation);
	}

	@Override
	protected void c() {
		// NO-OP
	}

	@Override
	protected void d() {
		b_3.clearAnimation();
		resetMatrix();
	}

	@Override
	protected int getDefaultDrawableResId() {
		return R.drawable.default_ptr_rotate;
	}

	private void resetMatrix() {
		if (null != matrix) {
			matrix.reset();
			b_3.setImageMatrix(matrix);
		}
	}
}
