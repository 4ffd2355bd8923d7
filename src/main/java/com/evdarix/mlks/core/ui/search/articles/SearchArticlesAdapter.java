/*
 * Lists article search results in a RecyclerView: one row per SearchResult, then a single trailing
 * footer row holding a progress bar. Binding the footer calls DataListener.onFooterVisible, which
 * tells the owner the end of the list has come into view. setData replaces the results and addData
 * appends to them, and notifyFooterVisible shows or hides the footer's spinner. Each article row
 * shows titles, a formatted date, a cover loaded with Glide, a start page and the first highlight
 * snippet with its highlight tags recoloured. Tapping the row or its download button passes the
 * issue to SearchManager.onMainAction. destroy nulls the activity, listeners and manager, so it
 * must come only after the list stops binding rows.
 */
package com.evdarix.mlks.core.ui.search.articles;

import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evdarix.lib.mlkc.model.KCIssueArticle;
import com.evdarix.lib.mlkc.model.api.search.response.SearchResult;
import com.evdarix.mlks.R;
import com.evdarix.mlks.core.KSRootActivity;
import com.evdarix.mlks.core.ui.search.manager.SearchManager;
import com.evdarix.mlks.core.utilities.KSDateFormatter;
import com.evdarix.mlks.module.kiosk.title.views.DownloadButtonView;
import com.evdarix.mlks.utils.ViewUtils;

import io.reactivex.disposables.Disposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SearchArticlesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  public interface OnClickListener {
    void onSearchClickArticle(KCIssueArticle article);
    void onClickArticleSuggestion(String text);
    void onSearchArticleNewSearch();
    void onCloseKeyboard();
  }

  /**
   * Fired every time the footer row is bound, which happens when the end of the list scrolls into
   * view, or at once when the list is shorter than the screen.
   */
  public interface DataListener {
    void onFooterVisible();
  }
  
  public static final int VIEW_TYPE_ARTICLE = 0;
  public static final int VIEW_TYPE_FOOTER = 1;
  /**
   * getData returns this same list, so changes made through it reach the screen only after a
   * notify call.
   */
  public List<SearchResult> results = new ArrayList<>();
  public SearchManager searchManager;
  /**
   * The progress bar of the footer that is currently bound; it is null after that footer is
   * recycled, and notifyFooterVisible does nothing then.
   */
  public View footerView;
  public KSRootActivity activity;
  @Nullable
  public OnClickListener clickListener;
  @Nullable
  public DataListener dataListener;
  /**
   * Parses publication dates written as year-month-day; Locale.US keeps digit parsing independent
   * of the device locale.
   */
  public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

  public SearchArticlesAdapter(@NonNull KSRootActivity activity, @Nullable OnClickListener listener,
                               @Nullable DataListener dataListener) {
    this.clickListener = listener;
    this.activity = activity;
    this.dataListener = dataListener;
    searchManager = SearchManager.getInstance();
  }

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    RecyclerView.ViewHolder holder;
    // Any view type other than VIEW_TYPE_ARTICLE builds a footer.
    if (viewType == VIEW_TYPE_ARTICLE) {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_article_item, parent, false);
      holder = new ArticleViewHolder(view);
    } else {
      View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_article_item_footer, parent, false);
      holder = new FooterViewHolder(view);
    }

    return holder;
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    if (holder instanceof ArticleViewHolder) {
      // The position here is below results.size(), because the footer takes position
      // results.size().
      SearchResult result = results.get(position);
      ArticleViewHolder articleHolder = (ArticleViewHolder) holder;

      articleHolder.textTitle.setText(result.getMainTitle());
      articleHolder.textDate.setText(formatDate(result.getPublicationDate()));

      // A result without a cover path loads nothing; onViewRecycled clears any earlier image
      // before the row is reused.
      if (result.getCoverPath() != null) {
        RequestOptions options = new RequestOptions()
                .dontAnimate()
                .diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(activity)
                .asBitmap()
                .load(result.getCoverPath())
                .apply(options)
                .into(articleHolder.imageCover);
      }

      articleHolder.textArticleTitle.setText(result.getTitle());
      // A start page of 0 means none is shown; INVISIBLE rather than GONE keeps the space, so the
      // rows still line up.
      if (result.getStartPage() != 0) {
        articleHolder.textArticlePage.setText(
                activity.getString(R.string.search_article_page, Integer.toString(result.getStartPage())));
        ViewUtils.switchVisibility(articleHolder.textArticlePage, View.VISIBLE);
      } else
        ViewUtils.switchVisibility(articleHolder.textArticlePage, View.INVISIBLE);

      List<String> highlights = result.getHighlights();
      if (highlights != null && !highlights.isEmpty()) {
        // A new TextView is added on each bind, and onViewRecycled removes it, so reused rows do
        // not pile up snippets. Only the first highlight is used.
        TextView highlightTextView = new TextView(activity);

        String string = highlights.get(0).trim();

        // For example, "prices rose" becomes "...prices rose..." because it starts in lower case
        // and does not end with a period, while "Prices rose." is left unchanged. A one-character
        // string never gets the leading dots.
        if (string.length() > 1 && !Character.isUpperCase(string.charAt(0)))
          string = "..." + string;

        if (!string.endsWith("."))
          string += "...";

        Spanned spanned = Html.fromHtml(colorHighlights(string));
        highlightTextView.setText(spanned);
        highlightTextView.setPadding(0, 20, 0, 20);
        highlightTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getResources().getDimension(R.dimen.search_text_size_default));
        articleHolder.linearHighlights.addView(highlightTextView);
      }

      articleHolder.buttonDownload.hide();

      articleHolder.buttonDownload.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The button passes only the issue mid, while the row tap below also passes the article
          // mid; both pass the cover view.
          searchManager.onMainAction(activity, result.getIssueMid(), articleHolder.imageCover);
        }
      });
      articleHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          searchManager.onMainAction(activity, result.getIssueMid(), result.getMid(), articleHolder.imageCover);
        }
      });

    } else {
      // Keeps a reference to the spinner so notifyFooterVisible can toggle it later.
      FooterViewHolder viewHolder = (FooterViewHolder) holder;
      footerView = viewHolder.progressBar;
      if (dataListener != null)
        dataListener.onFooterVisible();
    }
  }

  @Override
  public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
    if (holder instanceof ArticleViewHolder) {
      ArticleViewHolder articleHolder = (ArticleViewHolder) holder;
      // the adapter may already be destroyed, and the activity with it: the view's application clears the request
      Glide.with(articleHolder.imageCover.getContext().getApplicationContext()).clear(articleHolder.imageCover);
      articleHolder.linearHighlights.removeAllViews();
      articleHolder.buttonDownload.setOnClickListener(null);
      articleHolder.itemView.setOnClickListener(null);

      if (articleHolder.disposable != null) {
        articleHolder.disposable.dispose();
        articleHolder.disposable = null;
      }
    } else
      footerView = null;
  }

  @Override
  public int getItemCount() {
    // Always one more than the results because of the footer: an empty result list still yields a
    // count of 1, which is the footer alone.
    return results.size() + 1;
  }

  @Override
  public int getItemViewType(int position) {
    return isFooterPosition(position) ? VIEW_TYPE_FOOTER : VIEW_TYPE_ARTICLE;
  }

  public boolean isFooterPosition(int position) {
    return position == results.size();
  }

  // Falls back to the raw string when it cannot be parsed.
  public final String formatDate(String string) {
    try {
      // Any exception, including one from a null or malformed string, returns the input unchanged,
      // so a null date shows as null.
      Date date = dateFormat.parse(string);
      return KSDateFormatter.getInstance().mediumFormat(date);
    } catch (Exception e) {
      return string;
    }
  }

  public void setData(List<SearchResult> data) {
    // The list is cleared before copying, so passing in the list returned by getData would leave
    // it empty.
    results.clear();
    results.addAll(data);
    notifyDataSetChanged();
  }

  public List<SearchResult> getData() {
    return results;
  }

  public void addData(List<SearchResult> data) {
    // The footer stays last after appending, because its position is always results.size().
    results.addAll(data);
    notifyDataSetChanged();
  }

  public void destroy() {
    clickListener = null;
    activity = null;
    dataListener = null;
    searchManager = null;
  }

  public static class ArticleViewHolder extends RecyclerView.ViewHolder {
    public final TextView textTitle;
    public final TextView textDate;
    public final TextView textArticleTitle;
    public final TextView textArticlePage;
    public final ImageView imageCover;
    public final LinearLayout linearHighlights;
    public final TextView textDownload;
    public final DownloadButtonView buttonDownload;
    public Disposable disposable;

    public ArticleViewHolder(@NonNull View itemView) {
      super(itemView);

      textTitle = itemView.findViewById(R.id.textTitle);
      textDate = itemView.findViewById(R.id.textDate);
      textDownload = itemView.findViewById(R.id.textDownload);
      textArticleTitle = itemView.findViewById(R.id.textArticleTitle);
      textArticlePage = itemView.findViewById(R.id.textArticlePage);
      imageCover = itemView.findViewById(R.id.imageCover);
      linearHighlights = itemView.findViewById(R.id.linearHighlights);
      buttonDownload = itemView.findViewById(R.id.buttonDownload);
      buttonDownload.setProgress(50);
    }
  }

  public static class FooterViewHolder extends RecyclerView.ViewHolder {
    public final ProgressBar progressBar;

    public FooterViewHolder(@NonNull View itemView) {
      super(itemView);
      progressBar = itemView.findViewById(R.id.progressBar);
      ViewUtils.setIndterminateProgressColor(progressBar, Color.BLACK);
    }
  }

  // Turns the search highlight tags into font tags in the theme's primary color.
  public final String colorHighlights(String text) {
    try {
      // Expects the colour resource as a #AARRGGBB string: dropping the first three characters
      // turns #FF1E88E5 into #1E88E5. If anything throws here, for example after destroy has
      // nulled the activity, the text comes back with its em tags, which Html shows as italics.
      String colorString = "#" + activity.getString(R.color.theme_primary).substring(3);
      // Only this exact opening tag, with its class attribute, is replaced. Every closing em tag
      // becomes a font tag.
      String replacedString = text.replace("<em class=\"highlight\">", "<font color=\"" + colorString + "\">" );
      replacedString = replacedString.replace("</em>", "</font>");
      return replacedString;
    } catch (Exception e) {
      return text;
    }
  }

  /**
   * Has no effect until a footer has been bound.
   */
  public void notifyFooterVisible(boolean visible) {
    if (footerView != null) {
      footerView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
  }
}
