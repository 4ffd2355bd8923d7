/*
 * Collects text-layout settings through chained setters and turns them into a StaticLayout in
 * build(). On API level M (23) and above, build() hands the settings to the platform
 * StaticLayout.Builder. Below that, it calls a non-public StaticLayout constructor found by
 * reflection, which is looked up once and cached in static fields shared by every instance.
 * Callers create a builder with obtain(), apply setters, then call build(). build() itself
 * overwrites end and, for single-line right-to-left text, alignment, so a second build() on the
 * same builder starts from those changed values.
 */
package com.google.android.material.internal;

import android.os.Build;
import android.text.Layout;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextDirectionHeuristic;
import android.text.TextDirectionHeuristics;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RestrictTo;
import androidx.core.util.Preconditions;

import java.lang.reflect.Constructor;

/** A helper class that builds StaticLayouts, using the StaticLayout.Builder when available. */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class StaticLayoutBuilder {

  /**
   * Normal hyphenation where the platform has a hyphenation setting (M and up), otherwise 0;
   * build() never passes this value below M.
   */
  public static final int DEFAULT_HYPHENATION_FREQUENCY =
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? Layout.HYPHENATION_FREQUENCY_NORMAL : 0;

  /**
   * Static, so shared by all builders: once initReflection succeeds, later builds skip the lookup
   * and reuse textDirection and layoutConstructor.
   */
  public static boolean reflectionInitialized;
  /**
   * Passed as the textDir argument of the reflected constructor; set once by initReflection and
   * then reused by every builder.
   */
  @Nullable public static Object textDirection; // TextDirectionHeuristic
  @Nullable public static Constructor<StaticLayout> layoutConstructor;

  @NonNull public final TextPaint paint;
  public final int width;

  @Nullable public CharSequence text;
  public int start;
  public int end;
  @NonNull public Alignment alignment;
  public boolean rtl;
  @Nullable public TruncateAt ellipsize;
  public int maxLines;
  public float lineSpacingExtra;
  public float lineSpacingMultiplier;
  public int hyphenationFrequency;
  public boolean includePad;

  /**
   * Defaults cover the whole text (0 to its length), normal alignment, no line limit, no extra
   * spacing, padding included and no ellipsizing; width is fixed here and has no setter.
   */
  public StaticLayoutBuilder(@NonNull CharSequence text, @NonNull TextPaint paint, int width) {
    this.text = text;
    this.paint = paint;
    this.width = width;

    this.start = 0;
    this.end = text.length();
    this.alignment = Alignment.ALIGN_NORMAL;
    this.maxLines = Integer.MAX_VALUE;
    this.lineSpacingExtra = 0.0f;
    this.lineSpacingMultiplier = 1.0f;
    this.hyphenationFrequency = DEFAULT_HYPHENATION_FREQUENCY;
    this.includePad = true;
    this.ellipsize = null;
  }

  @NonNull
  public static StaticLayoutBuilder obtain(
      @NonNull CharSequence text, @NonNull TextPaint paint, @IntRange(from = 0) int width) {
    return new StaticLayoutBuilder(text, paint, width);
  }

  @NonNull
  public StaticLayoutBuilder setAlignment(@NonNull Alignment alignment) {
    this.alignment = alignment;
    return this;
  }

  @NonNull
  public StaticLayoutBuilder setEllipsize(@Nullable TruncateAt ellipsize) {
    this.ellipsize = ellipsize;
    return this;
  }

  @NonNull
  public StaticLayoutBuilder setHyphenationFrequency(int hyphenationFrequency) {
    this.hyphenationFrequency = hyphenationFrequency;
    return this;
  }

  @NonNull
  public StaticLayoutBuilder setIncludePad(boolean includePad) {
    this.includePad = includePad;
    return this;
  }

  /**
   * Besides choosing the text direction, rtl together with maxLines of 1 makes build() switch to
   * ALIGN_OPPOSITE on M and up.
   */
  public StaticLayoutBuilder setRtl(boolean rtl) {
    this.rtl = rtl;
    return this;
  }

  @NonNull
  public StaticLayoutBuilder setLineSpacing(float lineSpacingExtra, float lineSpacingMultiplier) {
    this.lineSpacingExtra = lineSpacingExtra;
    this.lineSpacingMultiplier = lineSpacingMultiplier;
    return this;
  }

  @NonNull
  public StaticLayoutBuilder setMaxLines(@IntRange(from = 0) int maxLines) {
    this.maxLines = maxLines;
    return this;
  }

  @NonNull
  public StaticLayout build() throws StaticLayoutBuilderException {
    // A null text becomes empty so the length-based steps below have something to measure.
    if (text == null) {
      text = "";
    }

    // Negative widths are clamped, so a width of -5 lays out at 0.
    int textWidth = Math.max(0, width);

    CharSequence textToUse = text;
    if (maxLines == 1) {
      // Ellipsize the text at the width
      textToUse = TextUtils.ellipsize(text, paint, textWidth, ellipsize);
    }

    // Ellipsizing can shorten the text, so end is clamped to the new length: 40 characters cut to
    // 12 turns end 40 into 12, and the field keeps that value afterwards.
    end = Math.min(textToUse.length(), end);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      // Single-line right-to-left text is aligned to the edge opposite its paragraph's normal
      // start; this overwrites the alignment field.
      if (rtl && maxLines == 1) {
        alignment = Alignment.ALIGN_OPPOSITE;
      }

      StaticLayout.Builder builder =
          StaticLayout.Builder.obtain(textToUse, start, end, paint, textWidth);
      builder.setAlignment(alignment);
      builder.setIncludePad(includePad);
      builder.setTextDirection(rtl ? TextDirectionHeuristics.RTL : TextDirectionHeuristics.LTR);
      if (ellipsize != null) {
        builder.setEllipsize(ellipsize);
      }
      builder.setMaxLines(maxLines);

      // Line spacing is only passed on when it differs from the defaults of 0 extra and multiplier
      // 1.
      boolean lineSpacingNotDefault = lineSpacingExtra != 0 || lineSpacingMultiplier != 1;
      if (lineSpacingNotDefault) {
        builder.setLineSpacing(lineSpacingExtra, lineSpacingMultiplier);
      }
      // Hyphenation is only applied when more than one line is allowed.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && maxLines > 1) {
        builder.setHyphenationFrequency(hyphenationFrequency);
      }
      return builder.build();
    } else {
      // This path passes spacing 1.0 and 0, no truncation mode, and textWidth as the ellipsized
      // width, in the argument order fixed by initReflection.
      initReflection();
      try {
        // The constructor is set to accessible in the initReflection() method
        return Preconditions.checkNotNull(layoutConstructor).newInstance(
            textToUse,
            start,
            end,
            paint,
            textWidth,
            alignment,
            Preconditions.checkNotNull(textDirection),
            1.0f /* spacingMultiplier */,
            0.0f /* spacingAdd */,
            includePad,
            null /* TextUtils.TruncateAt */,
            textWidth,
            maxLines);
      } catch (Exception e) {
        // Any failure, including a null rejected by Preconditions, is wrapped in the builder's own
        // checked exception.
        throw new StaticLayoutBuilderException(e);
      }
    }
  }

  /**
   * Does its work at most once successfully; if the lookup throws, reflectionInitialized stays
   * false and the next build() retries.
   */
  public final void initReflection() throws StaticLayoutBuilderException {
    if (reflectionInitialized) {
      return;
    }

    try {
      // build() only calls this below M, where the version check is false, so the direction
      // resolves to LTR there.
      textDirection =
          rtl && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
              ? TextDirectionHeuristics.RTL
              : TextDirectionHeuristics.LTR;
      layoutConstructor =
          StaticLayout.class.getDeclaredConstructor(
              CharSequence.class, // source
              int.class, // bufstart
              int.class, // bufend
              TextPaint.class, // paint
              int.class, // outerwidth
              Alignment.class, // align
              TextDirectionHeuristic.class, // textDir
              float.class, // spacingmult
              float.class, // spacingadd
              boolean.class, // includepad
              TruncateAt.class, // ellipsize
              int.class, // ellipsizedWidth
              int.class); // maxLines
      // The constructor is not public, so access must be enabled here before build() calls
      // newInstance.
      layoutConstructor.setAccessible(true);
      reflectionInitialized = true;
    } catch (Exception e) {
      throw new StaticLayoutBuilderException(e);
    }
  }

  /**
   * Carries the cause, and its message is prefixed onto the exception's own message.
   */
  public static class StaticLayoutBuilderException extends Exception {
    public StaticLayoutBuilderException(Throwable t) {
      super("Error thrown initializing StaticLayout " + t.getMessage(), t);
    }
  }
}
