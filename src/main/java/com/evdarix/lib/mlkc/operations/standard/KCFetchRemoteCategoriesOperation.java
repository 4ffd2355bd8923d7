/*
 * Refreshes the local store from up to three API reads, each started from the previous one's
 * callback: the catalog (skipped when withCatalog is false), then the categories, then the terms
 * (skipped when withTerms is false). Only the last step that runs calls triggerSuccess. Each
 * answer is saved in its own Realm transaction, so if a later step stops, the earlier saves stay
 * in place. Listeners hear of the start in execute and of success or failure in finish, chosen by
 * whether a result error was set. saveIssue is package-level so that the issues-for-version
 * operation stores issues the same way.
 */
package com.evdarix.lib.mlkc.operations.standard;

import androidx.annotation.NonNull;

import com.evdarix.dependencyinjection.manager.KcIssueManager;
import com.evdarix.dependencyinjection.manager.KcTitleManager;
import com.evdarix.dependencyinjection.manager.KcVersionManager;
import com.evdarix.lib.mlkc.context.KCContext;
import com.evdarix.lib.mlkc.context.KCContextListener;
import com.evdarix.lib.mlkc.context.KCContextSettings;
import com.evdarix.lib.mlkc.model.KCCategory;
import com.evdarix.lib.mlkc.model.KCIssue;
import com.evdarix.lib.mlkc.model.KCTerm;
import com.evdarix.lib.mlkc.model.KCTitle;
import com.evdarix.lib.mlkc.model.KCVersion;
import com.evdarix.lib.mlkc.operations.apirequest.KCAPIRequestOperation;
import com.evdarix.lib.mlkc.operations.base.KCBaseOperation;
import com.evdarix.lib.mlkc.utilities.Utils;
import com.evdarix.lib.mlkc.utilities.general.KCRealm;
import com.evdarix.networking.v4.model.dto.issue.IssueV4Response;
import com.evdarix.networking.v4.model.dto.title.TitleV4Response;
import com.evdarix.networking.v4.model.dto.version.VersionV4Response;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import io.realm.RealmList;

/**
 * Fetches the catalogue (titles, versions and their last issues), the categories listing the
 * titles and the terms on sale, and stores them. What the answers no longer list leaves the
 * catalogue.
 */
public class KCFetchRemoteCategoriesOperation extends KCBaseOperation<KCFetchRemoteCategoriesOperation, KCFetchRemoteCategoriesOperation.Response> {

    public interface ContextListener extends KCContextListener {
        void contextWillStartFetchingRemoteCategories(@NonNull KCFetchRemoteCategoriesOperation operation);

        void contextDidFinishFetchingRemoteCategories(@NonNull KCFetchRemoteCategoriesOperation operation);

        void contextDidFailToFetchRemoteCategories(@NonNull KCFetchRemoteCategoriesOperation operation);
    }

    public static class Response {
    }

    /**
     * One Gson instance serves every run; Gson instances can be reused across calls and threads.
     */
    private static final Gson gson = new Gson();

    /**
     * Both flags are read while execute and the categories callback run, so they must be set
     * before the operation starts. With withCatalog false, the run begins at the categories
     * request.
     */
    public boolean withCatalog = true;
    public boolean withTerms = true;

    public KCFetchRemoteCategoriesOperation(@NonNull KCContext context) {
        super(context, Worker.BACKGROUND);
    }

    @Override
    public void execute() {
        // The start notice goes out before any request, so listeners hear it even when the catalog
        // is skipped.
        mKCCtx.notifyListeners(ContextListener.class, l -> l.contextWillStartFetchingRemoteCategories(this));
        if (withCatalog) {
            final KCContextSettings settings = mKCCtx.getSettings();
            final Map<String, Object> params = new HashMap<>();
            params.put("device_id", settings.getDeviceId(mKCCtx));
            params.put("accept_formats", settings.getReleaseFormats());
            params.put("with_release_format", true);
            params.put("with_add_ins", true);
            params.put("with_product_ids", Collections.singletonList(settings.getPaymentServiceProvider()));
            // With lazy loading the catalog asks for 0 issues per version; otherwise it asks for
            // the configured count, so a setting of 3 asks for up to 3 issues for each version.
            params.put("issues_by_version", settings.isLazyLoading() ? 0 : settings.getIssuesByVersionFromRemoteCatalog());
            KCAPIRequestOperation.enqueue(this, "catalog", "retrieve", params, response -> {
                // The catalog is stored before the categories are requested, so the titles that
                // categories point to are already in the store when they are linked.
                saveCatalog(gson.fromJson(response.getValue(), TitleV4Response[].class));
                fetchCategories();
            });
        } else {
            fetchCategories();
        }
    }

    /**
     * Runs after the catalog step, or directly from execute. It ends the operation after the terms
     * are saved or, with withTerms false, right after the categories are saved.
     */
    private void fetchCategories() {
        final Map<String, Object> params = new HashMap<>();
        params.put("depth", mKCCtx.getSettings().getNestedCategoriesDepth());
        KCAPIRequestOperation.enqueue(this, "category", "retrieve", params, response -> {
            saveCategories(response.getValue());
            if (withTerms) {
                KCAPIRequestOperation.enqueue(this, "term", "retrieve", new HashMap<>(), terms -> {
                    saveTerms(terms.getValue());
                    triggerSuccess(new Response());
                });
            } else {
                triggerSuccess(new Response());
            }
        });
    }

    /**
     * Rewrites the catalog in one transaction. The two removal calls run first, then every title,
     * version and issue in the answer is created or updated. What the answer omits therefore stays
     * out of the catalog, and an exception anywhere cancels the whole rewrite.
     */
    private static void saveCatalog(@NonNull TitleV4Response[] titles) {
        final Realm realm = Utils.getRealmInstance();
        realm.executeTransaction(transaction -> {
            KcTitleManager.INSTANCE.removeAllTitlesFromCatalog(transaction);
            KcVersionManager.INSTANCE.removeAllVersionsFromCatalog(transaction);
            // Positions are array indexes, so the order of the answer becomes the stored order:
            // the second title gets 1, and the positions of versions and issues count from 0
            // within their parent.
            for (int titlePosition = 0; titlePosition < titles.length; titlePosition++) {
                final KCTitle title = KcTitleManager.INSTANCE.createOrUpdateRealmTitle(transaction, titles[titlePosition], titlePosition);
                final List<VersionV4Response> versions = titles[titlePosition].getVersions();
                // A title whose versions list is null is stored alone, with no versions; the same
                // null check on issues stores a version with no issues.
                for (int versionPosition = 0; versions != null && versionPosition < versions.size(); versionPosition++) {
                    final VersionV4Response versionResponse = versions.get(versionPosition);
                    final KCVersion version = KcVersionManager.INSTANCE.createOrUpdateRealmVersion(transaction, versionResponse, versionPosition, title);
                    final List<IssueV4Response> issues = versionResponse.getIssues();
                    for (int issuePosition = 0; issues != null && issuePosition < issues.size(); issuePosition++) {
                        saveIssue(transaction, issues.get(issuePosition), issuePosition, version);
                    }
                }
            }
        });
    }

    /**
     * Stores one issue of a version with its releases and add-ins (also used for a version's
     * issues).
     */
    static void saveIssue(@NonNull Realm realm, @NonNull IssueV4Response issueResponse, int position, @NonNull KCVersion version) {
        // Get-or-create by mid means that an issue already stored is updated in place rather than
        // duplicated.
        final KCIssue issue = KcIssueManager.INSTANCE.getOrCreateRealmIssue(realm, issueResponse.getMid());
        KcIssueManager.INSTANCE.updateRealmIssue(issue, issueResponse, position, version);
        KcIssueManager.INSTANCE.updateReleasesForIssue(realm, issue, issueResponse);
        KcIssueManager.INSTANCE.updateAddInsForIssue(realm, issue, issueResponse);
        // The status is computed last, after every update above has been written to the issue.
        KCIssue.computeStatus(issue);
    }

    /**
     * Categories: [{mid, name, position, titles: [title mids]}].
     */
    private static void saveCategories(@NonNull JsonElement value) {
        // One transaction covers both the upsert and the pruning, so the category list is replaced
        // as a whole. A category without a mid throws here and cancels the transaction.
        Utils.getRealmInstance().executeTransaction(realm -> {
            final List<String> mids = new ArrayList<>();
            for (JsonElement element : value.getAsJsonArray()) {
                final JsonObject categoryJson = element.getAsJsonObject();
                final String mid = categoryJson.get("mid").getAsString();
                // mids collects every category in the answer; it drives both the fallback position
                // and the pruning below.
                mids.add(mid);
                // A mid listed twice updates the same record twice, and the later entry wins.
                KCCategory category = realm.where(KCCategory.class).equalTo("mid", mid).findFirst();
                if (category == null) {
                    category = KCRealm.createWithObjectId(realm, KCCategory.class);
                    category.setMid(mid);
                }
                category.setName(categoryJson.has("name") ? categoryJson.get("name").getAsString() : null);
                // Without a position, a category takes its index in the answer: the third
                // category, read when mids holds 3 entries, gets 2.
                category.setPosition(categoryJson.has("position") ? categoryJson.get("position").getAsInt() : mids.size() - 1);
                // The title list is rebuilt from scratch and replaces the old one, so titles
                // dropped from a category leave it. Title mids are looked up, or created, through
                // getOrCreateRealmTitle.
                final RealmList<KCTitle> titles = new RealmList<>();
                if (categoryJson.has("titles")) {
                    for (JsonElement titleMid : categoryJson.getAsJsonArray("titles")) {
                        titles.add(KcTitleManager.INSTANCE.getOrCreateRealmTitle(realm, titleMid.getAsString()));
                    }
                }
                category.setTitles(titles);
            }
            // Every stored category whose mid the answer did not list is deleted; an empty answer
            // deletes them all.
            for (KCCategory category : realm.where(KCCategory.class).findAll()) {
                if (!mids.contains(category.getMid())) {
                    KCRealm.deleteObject(realm, category);
                }
            }
        });
    }

    /**
     * Terms: [{mid, name, kind, product_id, is_available, titles, versions, issues}], the scopes
     * as lists of mids.
     */
    private static void saveTerms(@NonNull JsonElement value) {
        // Same upsert-then-prune shape as saveCategories, applied to terms in one transaction.
        Utils.getRealmInstance().executeTransaction(realm -> {
            final List<String> mids = new ArrayList<>();
            for (JsonElement element : value.getAsJsonArray()) {
                final JsonObject termJson = element.getAsJsonObject();
                final String mid = termJson.get("mid").getAsString();
                mids.add(mid);
                KCTerm term = realm.where(KCTerm.class).equalTo("mid", mid).findFirst();
                if (term == null) {
                    term = KCRealm.createWithObjectId(realm, KCTerm.class);
                    term.setMid(mid);
                }
                term.setName(string(termJson, "name"));
                term.setKind(string(termJson, "kind"));
                term.setProductIdentifier(string(termJson, "product_id"));
                // A missing is_available counts as false.
                term.setIsAvailable(termJson.has("is_available") && termJson.get("is_available").getAsBoolean());
                // Scopes are kept as raw JSON text: a titles array such as ["t1","t2"] is stored
                // as that string, and an absent key stores null.
                term.setRawScopeTitle(termJson.has("titles") ? termJson.get("titles").toString() : null);
                term.setRawScopeVersion(termJson.has("versions") ? termJson.get("versions").toString() : null);
                term.setRawScopeIssue(termJson.has("issues") ? termJson.get("issues").toString() : null);
                // A term is PURCHASABLE only when it is available and has a product id; an
                // available term with no product_id gets NONE.
                term.setRawStatus((term.getIsAvailable() && term.getProductIdentifier() != null ? KCTerm.Status.PURCHASABLE : KCTerm.Status.NONE).toInt());
            }
            // Terms whose mid the answer no longer lists are deleted, as with categories.
            for (KCTerm term : realm.where(KCTerm.class).findAll()) {
                if (!mids.contains(term.getMid())) {
                    KCRealm.deleteObject(realm, term);
                }
            }
        });
    }

    /**
     * Returns null for a missing key or a JSON null, so an absent optional field clears the stored
     * value instead of throwing.
     */
    static String string(@NonNull JsonObject json, @NonNull String name) {
        final JsonElement element = json.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    @Override
    public void finish() {
        // The listener callback is chosen by whether a result error was set during the run.
        if (getResultError() != null) {
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFailToFetchRemoteCategories(this));
        } else {
            mKCCtx.notifyListeners(ContextListener.class, l -> l.contextDidFinishFetchingRemoteCategories(this));
        }
    }
}
