/*
 * Process-wide helper that starts view animations: rotate, scale (optionally with a fade) and
 * translate effects, plus two animators that move a view's translationX/translationY around a
 * circle. The circular methods keep centre, radius and frame count in fields of the shared
 * instance, and getCircleY reads whatever startAnimation last stored, so each call overwrites the
 * values of the one before. Both circular animations repeat until cancelled. The three effect
 * methods catch and print any exception.
 */
package org.util;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {
    /**
     * getInstance creates this on its first call without any locking.
     */
    private static AnimationUtil instance;
    // 中心点X坐标
    private float centerX = 0;
    // 中心点Y坐标
    private float centerY = 0;
    // 半径
    private float radius = 0;
    // A点位置
    private static final int LOCATION_A = 0;
    // B点位置
    private static final int LOCATION_B = 1;
    // C点位置
    private static final int LOCATION_C = 2;
    // D点位置
    private static final int LOCATION_D = 3;
    // 关键帧个数
    private int count;

    private AnimationUtil() {}

    public static AnimationUtil getInstance() {
        if (instance == null) {
            instance = new AnimationUtil();
        }
        return instance;
    }

    /**
     * 旋转View，可设置旋转周期，旋转中心取View宽高的一半
     * 
     * @param view
     *            需要旋转的View
     * @param fromDegrees
     *            开始度数（从哪里开始）
     * @param toDegrees
     *            结束度数（在哪里结束）
     * @param duration
     *            动画周期
     * @param clipX
     *            View宽度
     * @param clipY
     *            View高度
     * @param isInfinity
     *            是否匀速循环翻转
     */
    public void rotateView(View view, int fromDegrees, int toDegrees, int duration, int clipX, int clipY,
                           boolean isInfinity) {
        try {
            // RotateAnimation类中的四个参数意义：
            // RotateAnimation(开始旋转角度, 结束旋转角度, 旋转中心点X坐标, 旋转中心点Y坐标)
            RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, toDegrees,
                clipX / 2, clipY / 2);
            rotateAnimation.setDuration(duration);
            if (isInfinity) {
                // 循环
                rotateAnimation.setRepeatCount(Animation.INFINITE);
            }
            // 初始化动画集合（不共用插值器）
            AnimationSet mAnimationSet = new AnimationSet(false);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            mAnimationSet.addAnimation(rotateAnimation); // 添加动画到集合
            if (view != null) {
                // View启动动画集合，需要传一个AnimationSet对象
                view.startAnimation(mAnimationSet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void scaleView(View view, float scale, float clipXY, long duration,
                          float fromAlpha, boolean isRotate, boolean isReverse, boolean isInfinity) {
        try {
            // Scales from 1 to scale on both axes, with the pivot at fraction clipXY of the view's
            // own size; e.g. 0.5 grows or shrinks around the centre.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, scale, 1, scale,
                    Animation.RELATIVE_TO_SELF, clipXY, Animation.RELATIVE_TO_SELF, clipXY);
            scaleAnimation.setDuration(duration);

            if (isInfinity) {
                // 循环
                scaleAnimation.setRepeatCount(Animation.INFINITE);
            }
            if (isReverse) {
                // REVERSE only matters when the animation repeats, which happens only with
                // isInfinity.
                scaleAnimation.setRepeatMode(Animation.REVERSE);
            }
            scaleAnimation.setInterpolator(new LinearInterpolator());

            AlphaAnimation mAlphaAnimation = new AlphaAnimation(1, fromAlpha);
            // The fade goes from fully opaque to fromAlpha over twice the scale's duration, and it
            // joins the set only when isRotate is true.
            mAlphaAnimation.setDuration(duration * 2);

            if (isInfinity) {
                // 循环
                mAlphaAnimation.setRepeatCount(Animation.INFINITE);
            }

            // 初始化动画集合（不共用插值器）
            AnimationSet mAnimationSet = new AnimationSet(false);
            // FillAfter keeps the final scale and alpha once a non-repeating run ends, instead of
            // snapping back.
            mAnimationSet.setFillAfter(true); //true：停留在终点位置
            mAnimationSet.setFillBefore(false);
            mAnimationSet.addAnimation(scaleAnimation); // 添加动画到集合
            if (isRotate) {
                mAnimationSet.addAnimation(mAlphaAnimation); // 添加动画到集合
            }

            if (view != null) {
                // View启动动画集合，需要传一个AnimationSet对象
                view.startAnimation(mAnimationSet);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void translateAnimation(View view,float oldx,float newx,float oldy,float newy,int duration,boolean isReverse,boolean isInfinity) {
        try {
            // The from/to values are pixel offsets from the view's laid-out position.
            TranslateAnimation translateAnimation = new TranslateAnimation(oldx, newx, oldy, newy);
            translateAnimation.setDuration(duration);
            // 设置动画开始之前的随机延迟
            translateAnimation.setStartOffset((long) (Math.random() * 1000));
            if (isReverse) {
                translateAnimation.setRepeatMode(Animation.REVERSE);
            }
            // true：停在最后的地方不会恢复原来的位置
            translateAnimation.setFillAfter(true);
            translateAnimation.setFillBefore(false);
            if (isInfinity) {
                translateAnimation.setRepeatCount(Animation.INFINITE);
            }
            // 初始化动画集合（不共用插值器）
            AnimationSet translateAnimationSet = new AnimationSet(false);

            translateAnimation.setInterpolator(new LinearInterpolator());

            translateAnimationSet.addAnimation(translateAnimation); // 添加动画到集合
            if (view != null) {
                view.startAnimation(translateAnimation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始移动入口方法
     * 
     * @param view
     *            需要移动的View
     * @param startLocation
     *            View开始移动位置
     * @param duration
     *            View移动消耗时间
     * @param centerPosition
     *            View移动轨迹圆心点
     */
    public void startAnimation(View view, int startLocation, long duration,
            float[] centerPosition) {
        // centerPosition must hold at least three floats: centre x, centre y and radius. Since
        // translationX/Y are animated, the centre is an offset from the view's layout position.
        this.centerX = centerPosition[0];
        this.centerY = centerPosition[1];
        // The radius is taken in whole units, so the frames, one unit apart, end on the circle.
        this.radius = (int) centerPosition[2];
        // Four keyframes per unit of radius, e.g. radius 50 gives 200 frames. A radius under 1
        // gives count 0, and keyStep becomes infinity.
        count = (int) (radius * 4);
        Keyframe[] kfx = new Keyframe[count]; // 关键帧的横坐标
        Keyframe[] kfy = new Keyframe[count]; // 关键帧的纵坐标
        float keyStep = 1f / count; // 关键帧步长
        // Keyframe fractions run from keyStep up to 1, e.g. with count 200 they are 0.005, 0.01
        // and so on.
        float key1 = keyStep; // 第1关键帧时间
        // 将整个圆圈分为两个部分，一部分在圆心的左边一半，另一部分在圆心的右边一半。
        for (int i = 0; i < count; i++) {
            // A点
            if (startLocation == LOCATION_A) {
                // 左半圆
                if (i < count / 2) {
                    kfx[i] = Keyframe.ofFloat(key1, centerX + i - radius);
                    float cx1 = centerX + i - radius;
                    float cy1 = getCircleY(cx1, true);
                    kfy[i] = Keyframe.ofFloat(key1, cy1);
                    Log.i("AnimationUtil",
                            "key1 = " + key1 + " keyStep=" + keyStep);
                }
                // 右半圆
                else {
                    kfx[i] = Keyframe.ofFloat(key1, centerX + radius - (i - radius * 2));
                    float cx2 = centerX + radius - (i - radius * 2);
                    float cy2 = getCircleY(cx2, false);
                    kfy[i] = Keyframe.ofFloat(key1, cy2);
                    Log.i("AnimationUtil",
                            "key2 = " + key1 + " keyStep=" + keyStep);
                }
            }
            // B点
            else if (startLocation == LOCATION_B) {
                // 左上
                if (i < count / 4) {
                    kfx[i] = Keyframe.ofFloat(key1, centerX + i);
                    float cx1 = centerX + i;
                    float cy1 = getCircleY(cx1, true);
                    kfy[i] = Keyframe.ofFloat(key1, cy1);
                }
                // 右上
                else if (i >= count / 4 && i < count * 3 / 4) {
                    kfx[i] = Keyframe.ofFloat(key1, centerX + radius * 2 - i);
                    float cx2 = (centerX + radius * 2 - i);
                    float cy2 = getCircleY(cx2, false);
                    kfy[i] = Keyframe.ofFloat(key1, cy2);
                }
                // 左下
                else {
                    kfx[i] = Keyframe.ofFloat(key1, centerX - radius * 4 + i);
                    float cx3 = centerX - radius * 4 + i;
                    float cy3 = getCircleY(cx3, true);
                    kfy[i] = Keyframe.ofFloat(key1, cy3);
                }
            }
            // C点
            else if (startLocation == LOCATION_C) {
                // 右半圆
                if (i < count / 2) {
                    kfx[i] = Keyframe.ofFloat(key1, centerX + radius - i);
                    float cx2 = centerX + radius - i;
                    float cy2 = getCircleY(cx2, false);
                    kfy[i] = Keyframe.ofFloat(key1, cy2);
                }
                // 左半圆
                else {
                    kfx[i] = Keyframe.ofFloat(key1, centerX + i - radius * 3);
                    float cx1 = centerX + i - radius * 3;
                    float cy1 = getCircleY(cx1, true);
                    kfy[i] = Keyframe.ofFloat(key1, cy1);
                }
            }
            // D点
            else if (startLocation == LOCATION_D) {
                // 右半圆
                if (i < count / 4) {
                    kfx[i] = Keyframe.ofFloat(key1, centerX - i);
                    float cx2 = centerX - i;
                    float cy2 = getCircleY(cx2, false);
                    kfy[i] = Keyframe.ofFloat(key1, cy2);
                }
                // 右下
                else if (i >= count / 4 && i < count * 3 / 4) {
                    kfx[i] = Keyframe.ofFloat(key1, centerX + i - radius * 2);
                    float cx4 = centerX + i - radius * 2;
                    float cy4 = getCircleY(cx4, true);
                    kfy[i] = Keyframe.ofFloat(key1, cy4);
                }
                // 左上
                else {
                    kfx[i] = Keyframe.ofFloat(key1, centerX + radius * 4 - i);
                    float cx3 = centerX + radius * 4 - i;
                    float cy3 = getCircleY(cx3, false);
                    kfy[i] = Keyframe.ofFloat(key1, cy3);
                }
            }
            key1 += keyStep;
        }
        // 动画集合A：X轴移动
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe("translationX", kfx);
        // 动画集合B：Y轴移动
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe("translationY", kfy);
        // 将动画集合A和动画集合B添加到ObjectAnimator中
        ObjectAnimator moveAnim = ObjectAnimator.ofPropertyValuesHolder(view, pvhY, pvhX)
                .setDuration(duration);
        moveAnim.setRepeatCount(ValueAnimator.INFINITE);
        moveAnim.setInterpolator(new LinearInterpolator());
        moveAnim.start();
    }

    /**
     * 计算圆上横坐标x对应的纵坐标
     *
     * @param x 横坐标
     * @param isSub true取圆心下方的点，false取圆心上方的点
     * @return 纵坐标
     */
    private float getCircleY(float x, boolean isSub) {
        // Uses y = cy ± sqrt(r² - (x-cx)²). Once x strays past the circle the root is NaN.
        return (float) (isSub ? (centerY + Math.sqrt(radius * radius - (x - centerX)
                * (x - centerX))) : (centerY - Math.sqrt(radius * radius - (x - centerX)
                * (x - centerX))));
    }

    public void startAnimationRotate(View view, int startLocation, long duration,
                                     float[] centerPosition, int angle) {
        this.centerX = centerPosition[0];
        this.centerY = centerPosition[1];
        // Here the radius keeps its fraction, because cos/sin place every frame on the circle
        // whatever its size.
        this.radius = centerPosition[2];
        // The frame count is fixed at one frame per degree, 360 in all, regardless of radius.
        count = 360;
        Keyframe[] kfx = new Keyframe[count]; // 关键帧的横坐标
        Keyframe[] kfy = new Keyframe[count]; // 关键帧的纵坐标
        float keyStep = 1f / count; // 关键帧步长
        float key1 = keyStep; // 第1关键帧时间

        for (int i = 0; i < count; i++) {
            // angle and i are degrees, turned to radians together, so 360 frames make one full
            // turn starting angle degrees in.
            kfx[i] = Keyframe.ofFloat(key1, centerX + (float) (radius * Math.cos((angle + i)
                    * (Math.PI / 180))));
            // Because y grows downward on screen, rising angles run clockwise: angle 0 starts at
            // the right of the centre, and angle 90 starts below it.
            kfy[i] = Keyframe.ofFloat(key1, centerY + (float) (radius * Math.sin((angle + i)
                    * (Math.PI / 180))));
            key1 += keyStep;
        }
        // 动画集合A：X轴移动
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe("translationX", kfx);
        // 动画集合B：Y轴移动
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe("translationY", kfy);
        // 将动画集合A和动画集合B添加到ObjectAnimator中
        ObjectAnimator moveAnim = ObjectAnimator.ofPropertyValuesHolder(view, pvhY, pvhX)
                .setDuration(duration);
        // The orbit repeats until cancelled.
        moveAnim.setRepeatCount(ValueAnimator.INFINITE);
        moveAnim.setInterpolator(new LinearInterpolator());
        moveAnim.start();

    }
}
