package com.evdarix.mlks.module.base;

import android.animation.Animator;
import android.content.Context;
import android.view.View;
import android.view.ViewAnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evdarix.mlks.config.KSConfiguration;
import com.evdarix.mlks.core.KSRootActivity;
import com.trello.rxlifecycle2.components.support.RxFragment;

import io.reactivex.disposables.CompositeDisposable;

/**
 * A screen of the kiosk shown in the root activity's main container. It knows its root activity and
 * the app's configuration once attached, and drops its subscriptions when destroyed.
 */
public abstract class KSFragment extends RxFragment implements KSModuleInterface {

    @Nullable
    public KSRootActivity mRootActivity;
    public KSConfiguration mConfiguration;
    @NonNull
    public final CompositeDisposable mDisposables = new CompositeDisposable();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof KSRootActivity) {
            mRootActivity = (KSRootActivity) context;
            mConfiguration = mRootActivity.getAppConfiguration();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mRootActivity = null;
    }

    @Override
    public void onDestroy() {
        mDisposables.clear();
        super.onDestroy();
    }

    /**
     * The root activity this screen is attached to; throws when it is not attached to one.
     */
    @NonNull
    public KSRootActivity getRootActivity() {
        return (KSRootActivity) requireActivity();
    }

    @Nullable
    @Override
    public String getTitle(@NonNull Context context) {
        return null;
    }

    /**
     * Reveals the view in a circle growing from its top right corner (where the toolbar's buttons
     * are), or hides it in the shrinking circle when reverse.
     */
    public void startCircularReveal(@NonNull View view, boolean reverse) {
        view.post(() -> {
            if (!view.isAttachedToWindow()) {
                return;
            }
            float radius = (float) Math.hypot(view.getWidth(), view.getHeight());
            Animator animator = ViewAnimationUtils.createCircularReveal(view, view.getWidth(), 0,
                    reverse ? radius : 0f, reverse ? 0f : radius);
            if (reverse) {
                animator.addListener(new android.animation.AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        view.setVisibility(View.INVISIBLE);
                    }
                });
            }
            animator.start();
        });
    }
}
