/*
 * Turns cursor rows for one detail display style into list rows. The layout is chosen from the
 * style, edit mode, the type flag and the config's thumb_right. bindView reads cursor columns 1 to
 * 7 and hands the row to a per-style binder (description, documents, feedback, question, embedded
 * website) or builds a generic row with a label, subtitle, icon and click handler. A tap goes
 * through onItemClick, which may first route through AttendeeApi login, and then performAction
 * opens mail, the dialer, video, a deep link or a web link and posts a tracking event. Download
 * and login callbacks hop to the UI thread through AppUtil.runOnUiThread before they touch views.
 */
package adapters;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import app.clusterapi.EventDTO;
import app.config.AppConfig;
import app.config.SemanticStrings;
import app.game.GameApi;
import app.game.TrackingEvent;
import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.res2.ResourceStyles;
import app.res2.StringRes;
import app.sync.AttendeeApi;
import app.util.ApiSigning;
import app.util.AppLog;
import app.util.AppUtil;
import app.util.ImageLoader;
import app.util.ViewUtil;

import com.pritelor.core.model.AppInfoProvider;
import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DetailsDisplayQuery.DisplayStyle;
import com.selbero.azimov.model.DetailsDisplayQuery.StyleMarker;
import com.selbero.azimov.model.Document;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.ModelBase;
import com.selbero.azimov.model.ResourceHelper;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.AzimovRegisteredTextView;
import com.selbero.azimov.view.MeetingObject;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailCursorAdapter extends RowAdapter {

	/**
	 * When true, rows use the edit layouts, title and description views are set up for editing,
	 * question answers are enabled and isCompact reports true.
	 */
	protected boolean editMode;
	/**
	 * Optional JSON settings for the row. Most reads check it for null and use opt getters, so
	 * absent keys give defaults such as an empty string, false or 0.
	 */
	protected JSONObject config;
	/**
	 * The title or description view of the row bound most recently, exposed through getTextView.
	 * Recycled views mean it changes with every bind that reaches those branches.
	 */
	protected TextView textView;

	/**
	 * Set by bindQuestion to the row's answer group and exposed through getRadioGroup.
	 */
	private RadioGroup radioGroup;

	/**
	 * Computed by updateLayoutId and returned for every cursor by getLayoutId.
	 */
	private int layoutRes;
	private final StyleMarker action;
	private DataObject model;

	/**
	 * Read only once, from config in the constructor, so it must be set before updateLayoutId
	 * runs.
	 */
	private boolean thumbRight;

	private final boolean showType;

	public DetailCursorAdapter(FragmentActivity context, Cursor c,
							   String maxQuantityText,
							   StyleMarker action,
							   boolean showType,
							   String typeField,
							   JSONObject config,
							   DataObject model) {
		// The host activity is also stored in host, which the click, login and download paths use
		// to start activities and dialogs.
		super(context, c, null);

		this.action = action;
		this.showType = showType;
		this.host = context;
		this.config = config;
		this.model = model;

		if (config != null) {
			thumbRight = config.optBoolean("thumb_right", false);
		}

		// Runs last because the layout choice depends on action, showType and thumbRight, which
		// are all assigned above.
		updateLayoutId();
	}

	@Override
	protected boolean isCompact() {
		return editMode;
	}

	// An empty document list still shows a single "no documents" row
	private boolean shouldShowEmptyState() {
		// Uses super.getCount so this check does not recurse into the overridden getCount. All
		// four conditions must hold: documents style, a cursor is present, it has zero rows, and
		// the app flag is on.
		return action.equals(DisplayStyle.DOCUMENTS) && getCursor() != null && super.getCount() == 0 && AppConfig.isDocumentNoDocShown();
	}

	@Override
	public int getCount() {
		// For example, a documents cursor with 0 rows reports 1 so that one placeholder row is
		// drawn; otherwise the cursor's real count is used.
		if (shouldShowEmptyState()) {
			return 1;
		}
		return super.getCount();
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		if (shouldShowEmptyState()) {
			// Only position 0 can reach this branch, and a new view is inflated every time instead
			// of reusing convertView.
			View v = newView(context, getCursor(), parent);
			bindEmptyDocument(v);
			return v;
		}
		return super.getView(position, convertView, parent);
	}

	@Override
	public void bindView(final View view, final Context context, Cursor cursor) {
		// The base binding runs first; everything below then overwrites views in the inflated
		// layout.
		super.bindView(view, context, cursor);

		// Columns 1 to 7 hold, in order: main text, sub text, unindexed text, action text, image
		// URL, type code and type serial.
		final String mainText = cursor.getString(1);
		final String subText = cursor.getString(2);
		final String unindexedTextBlob = cursor.getString(3);
		final String actionText = cursor.getString(4);
		final String imageUrl = cursor.getString(5);
		final String typeString = cursor.getString(6);
		final long typeSerial = cursor.getLong(7);

		if (action.equals(DisplayStyle.DESCRIPTION_SHOW_MORE)) {
			// Edit mode shows the field even when it is empty, so the user has something to type
			// into.
			if (!TextUtils.isEmpty(mainText) || editMode) {
				TextView v = view.findViewById(ResourceIds.description);
				if (editMode) {
					// Keeps the editable view so that callers can read the entered text later
					// through getTextView.
					textView = v;
					v.setText(mainText);
				} else {
					// In view mode the text is collapsed to the configured number of lines, with a
					// show-more control that knows the model.
					ViewUtil.bindExpandableTextWithListener(view, mainText, AppConfig.getDescriptionShowMoreMaxLines(), getModel());
					v.setTextColor(ContextCompat.getColor(context, ResIdsFirst.descriptionText));

					Drawable drawable = ThemeResources.getDrawableById(context, ResIdsSecond.descriptionBackground);
					ResourceHelper.setBackground(getContentView(view), drawable);
				}
			} else {
				View descContainer = getViewHolder(view).getView(ResourceIds.container);
				if (descContainer != null) {
					// With no text in view mode, the row keeps its place in the list but is
					// squeezed to zero height instead of being removed.
					descContainer.getLayoutParams().height = 0;
				}
			}
		} else if (action.equals(DisplayStyle.DOCUMENTS)) {
			bindDocument(view, mainText, typeSerial);
		} else if (action.equals(DisplayStyle.FEEDBACK)) {
			bindFeedback(view, mainText);
		} else if (action.equals(DisplayStyle.QUESTION)) {
			bindQuestion(view, mainText);
		} else if (action.equals(DisplayStyle.EMBEDDED_WEBSITE)) {
			bindEmbeddedWebsite(view, mainText);
		} else {
			// Label precedence: sub text; then config title_txt, only in view mode with config;
			// then the type phrase from getEntityType, only in view mode; then main text. For
			// example, with empty sub text, no title_txt, type code "a" and the email style, the
			// label becomes the exchange-email phrase for "attendee".
			String mainLabel = (TextUtils.isEmpty(subText) && config != null && !editMode) ?
					config.optString("title_txt") : subText;

			if (TextUtils.isEmpty(mainLabel) && !editMode) {
				mainLabel = getEntityType(typeString);
			}

			if (TextUtils.isEmpty(mainLabel)) {
				mainLabel = mainText;
			}

			// When no label results and the row is not in edit mode, nothing is filled and only
			// updateClickable runs.
			if (!TextUtils.isEmpty(mainLabel) || editMode) {
				textView = view.findViewById(ResourceIds.title);
				textView.setText(mainLabel);
				// These keyboard settings matter when the title is an editable field in the edit
				// layout.
				textView.setImeOptions(EditorInfo.IME_ACTION_DONE);
				textView.setRawInputType(InputType.TYPE_CLASS_TEXT);

				TextView subHeadingView = view.findViewById(ResourceIds.subtitle);
				String subHeading = unindexedTextBlob;

				// The config's subtitle_txt is the fallback when the cursor's unindexed text is
				// empty; either one is rendered as HTML.
				if (TextUtils.isEmpty(subHeading) && config != null) {
					subHeading = config.optString("subtitle_txt");
				}

				if (!TextUtils.isEmpty(subHeading)) {
					ViewUtil.setHtmlText(subHeading, subHeadingView);
					subHeadingView.setVisibility(View.VISIBLE);
				} else {
					subHeadingView.setVisibility(View.GONE);
				}

				ImageView imageView = view.findViewById(ResourceIds.icon);
				// Icon precedence: the config's thumb-android drawable, then the style icon from
				// getActionIcon. The chosen drawable serves as the placeholder while imageUrl
				// loads, and the image view is hidden only when both the drawable and the URL are
				// missing.
				Drawable drawable = (config != null && config.has("thumb-android")) ?
						ThemeResources.getDrawable(config.optString("thumb-android"), true) :
						null;

				if (drawable == null) {
					drawable = getActionIcon(context);
				}

				if (drawable == null && TextUtils.isEmpty(imageUrl)) {
					imageView.setVisibility(View.GONE);
				} else {
					imageView.setVisibility(View.VISIBLE);
					ImageLoader.ImageRequest.load(imageView, imageUrl)
							.placeholder(drawable)
							.submit();
				}

				// The tap payload is the action text when present, otherwise the main text; the
				// label travels along as the title.
				String clickableText = (TextUtils.isEmpty(actionText)) ? mainText : actionText;

				setClickAction(view, clickableText, mainLabel);

				// Placeholder and default value apply only to editable rows.
				if (config != null && editMode && textView != null) {
					if (config.has("placeholder")) {
						textView.setHint(config.optString("placeholder"));
					}
					if (config.has("default_value")) {
						textView.setOnFocusChangeListener((v, hasFocus) -> {
							applyDefaultValue(v, hasFocus);
						});
					}
				}

				// Only type codes "e" and "et" produce a label; any other code leaves the type
				// label untouched. The local model below shadows the field of the same name.
				if (showType) {
					TextView typeLabel = view.findViewById(ResourceIds.typeLabel);
					DataObject model = null;

					switch (typeString) {
						case "e":
							model = new Event(typeSerial);
							break;
						case "et":
							model = new EventType(typeSerial);
							break;

					}

					if (model != null) {
						typeLabel.setText(model.name().toUpperCase());
						typeLabel.setVisibility(View.VISIBLE);
					}
				}
			}

			// View.setOnClickListener makes a view clickable, so this must run after
			// setClickAction for styles without a tap action to end up non-clickable.
			updateClickable(view);
		}
	}

	/**
	 * Fills in the configured default only when the field gains focus while empty, so text the
	 * user typed is never overwritten.
	 */
	private void applyDefaultValue(View v, boolean hasFocus) {
		if (hasFocus && TextUtils.isEmpty(((TextView) v).getText())) {
			((TextView) v).setText(config.optString("default_value"));
		}
	}

	protected void updateClickable(View view) {
		// Compares by identity against the fixed list of styles that have a tap action.
		for (StyleMarker supported : supportedActions) {
			if (supported == action) {
				return;
			}
		}
		view.setClickable(false);
	}

	/**
	 * Returns the themed icon for the current style. The web, link-replace and both deep-link
	 * styles share the web icon, and every other style yields null.
	 */
	private Drawable getActionIcon(Context context) {
		if (action.equals(DisplayStyle.VIDEO)) {
			return ThemeResources.DrawableBuilder.create(context).withResource(ResIdsSecond.iconVideo).build();
		}

		if (action.equals(DisplayStyle.GOOGLE_PLAY)) {
			return ThemeResources.DrawableBuilder.create(context).withResource(ResIdsSecond.iconGooglePlay).build();
		}

		if (action.equals(DisplayStyle.ACTION_EMAIL)) {
			return ThemeResources.DrawableBuilder.create(context).withResource(ResIdsSecond.iconEmail).build();
		}

		if (action.equals(DisplayStyle.ACTION_PHONE)) {
			return ThemeResources.DrawableBuilder.create(context).withResource(ResIdsSecond.iconPhone).build();
		}

		if (action.equals(DisplayStyle.ACTION_FACEBOOK)) {
			return ThemeResources.DrawableBuilder.create(context).withResource(ResIdsSecond.iconFacebook).build();
		}

		if (action.equals(DisplayStyle.ACTION_TWITTER)) {
			return ThemeResources.DrawableBuilder.create(context).withResource(ResIdsSecond.iconTwitter).build();
		}

		if (action.equals(DisplayStyle.ACTION_LINKEDIN)) {
			return ThemeResources.DrawableBuilder.create(context).withResource(ResIdsSecond.iconLinkedin).build();
		}

		if (action.equals(DisplayStyle.ACTION_WEB) || action.equals(DisplayStyle.LINK_REPLACE) || action.equals(DisplayStyle.DEEP_LINK) || action.equals(DisplayStyle.DEEP_LINK_FIX)) {
			return ThemeResources.DrawableBuilder.create(context).withResource(ResIdsSecond.iconWeb).build();
		}

		return null;
	}

	/**
	 * Maps the type code to an entity word: "a" to attendee, "et" to event_type, "v" to venue, and
	 * any other code to event. It then returns that entity's action phrase for the style, or null
	 * for styles without one, which sends bindView on to the main text.
	 */
	private String getEntityType(String typeId) {
		String type = "event";

		switch (typeId) {
			case "a":
				type = "attendee";
				break;
			case "et":
				type = "event_type";
				break;
			case "v":
				type = "venue";
				break;
		}

		if (action.equals(DisplayStyle.ACTION_FACEBOOK)) {
			return SemanticStrings.getDetailActionViewFacebook(type);
		}

		if (action.equals(DisplayStyle.ACTION_TWITTER)) {
			return SemanticStrings.getDetailActionViewTwitter(type);
		}

		if (action.equals(DisplayStyle.ACTION_LINKEDIN)) {
			return SemanticStrings.getDetailActionViewLinkedin(type);
		}

		if (action.equals(DisplayStyle.ACTION_EMAIL)) {
			return SemanticStrings.getDetailActionExchangeEmail(type);
		}

		if (action.equals(DisplayStyle.ACTION_PHONE)) {
			return SemanticStrings.getDetailActionCall(type);
		}

		if (action.equals(DisplayStyle.ACTION_WEB) || action.equals(DisplayStyle.LINK_REPLACE)) {
			return SemanticStrings.getDetailActionVisitWebsite(type);
		}

		if (action.equals(DisplayStyle.GOOGLE_PLAY)) {
			return SemanticStrings.getDetailActionGooglePlay(type);
		}

		if (action.equals(DisplayStyle.VIDEO)) {
			return SemanticStrings.getDetailActionWatchVideo(type);
		}

		return null;
	}

	/**
	 * With needs_login set, a missing sync token is handled first; otherwise an external login
	 * prompt may be shown. Either path returns true and defers performAction to its callback.
	 * Without the flag, or when neither path applies, the action runs at once.
	 */
	private void onItemClick(final String item, final String title, View v) {
		if (config != null && config.optBoolean("needs_login", false)) {
			if (ensureLoggedIn(item, title)) {
				return;
			}

			if (showLoginPrompt(item, title)) {
				return;
			}
		}

		performAction(item, title);
	}


	private void performAction(final String item, final String title) {
		// An empty payload does nothing for every style.
		if (!TextUtils.isEmpty(item)) {
			if (action.equals(DisplayStyle.ACTION_EMAIL)) {
				String email = item;
				if (!email.startsWith("mailto:")) {
					email = "mailto:" + email;
				}
				AppUtil.sendMailTo(host, email);
				// The tracking event records the raw item, not the mailto-prefixed address.
				GameApi.getInstance().postWithHash(TrackingEvent.DETAIL_EMAIL, model, item);
			} else if (action.equals(DisplayStyle.ACTION_PHONE)) {
				AppUtil.dialNumber(host, item, null);
				GameApi.getInstance().postWithHash(TrackingEvent.DETAIL_PHONE, model, item);
			} else if (action.equals(DisplayStyle.VIDEO)) {
				ModelBase.raiseVolumeAndShow(host, item);
			} else if (action.equals(DisplayStyle.DEEP_LINK) || action.equals(DisplayStyle.DEEP_LINK_FIX) || action.equals(DisplayStyle.OPEN_EXTERNAL_ANDROID)) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// The intent is started only if some activity resolves it. Otherwise the store
				// listing opens for the config's android_package_name, which is null when there is
				// no config.
				List<ResolveInfo> activities = context.getPackageManager().queryIntentActivities(intent, 0);
				boolean isIntentSafe = activities.size() > 0;

				String androidPackage = null;

				if (!isIntentSafe && config != null) {
					androidPackage = config.optString("android_package_name");
				}

				if (isIntentSafe) {
					context.startActivity(intent);

				} else {
					AppUtil.openStoreListing(context, androidPackage);
				}
			} else if (action.equals(DisplayStyle.ACTION_WEB) || action.equals(DisplayStyle.LINK_REPLACE) || action.equals(DisplayStyle.ACTION_TWITTER) || action.equals(DisplayStyle.ACTION_FACEBOOK) || action.equals(DisplayStyle.ACTION_LINKEDIN)) {
				// Only link-replace URLs go through template expansion and cache resolution in
				// buildUrl; the other styles use the payload as given.
				String url = (action.equals(DisplayStyle.LINK_REPLACE)) ?
						buildUrl(item) :
						item;

				// Bare Twitter handles are turned into profile links
				if (action.equals(DisplayStyle.ACTION_TWITTER)) {
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "https://mobile.twitter.com/" + url;
					}
				}

				AppUtil.LinkOpener.forUrl(host, url)
						.withQueryParam(title)
						.open();

				// Tracks the final URL, after any template or profile-link rewrite.
				GameApi.getInstance().postWithHash(TrackingEvent.DETAIL_WEBSITE, model, url);
			}
		}
	}

	/**
	 * The document id comes from the main text column and the parent serial from the type serial
	 * column. An id with no matching document renders the "no documents" row.
	 */
	private void bindDocument(View view, String documentId, long parentSerial) {
		final Document doc = ProductCore.getInstance().createViewFactory().getDocument(documentId);

		if (doc == null) {
			bindEmptyDocument(view);
		} else {
			final TextView textView = view.findViewById(ResourceIds.title);
			textView.setText(doc.getTitle());

			String description = doc.getDescription();

			TextView detail = view.findViewById(ResourceIds.subtitle);

			if (!TextUtils.isEmpty(description)) {
				detail.setText(description);
				detail.setVisibility(View.VISIBLE);
			} else {
				detail.setVisibility(View.GONE);
			}

			final ImageView iconView = view.findViewById(ResourceIds.icon);
			iconView.setVisibility(View.VISIBLE);

			// The download-state check and the later download both key the file on the original
			// parent serial together with the event's original code.
			String originalParent = Event.queryOriginalSerial(parentSerial);

			String originalCode = null;
			EventDTO eventMeta = ProductCore.getInstance().getComponent(AppInfoProvider.class).getAppInfo().getEvent();
			if (eventMeta != null) {
				// Stays null when the app info has no event.
				originalCode = eventMeta.getOriginalCode();
			}

			if (ProductCore.getInstance().createViewFactory().isDownloaded(context, originalCode, originalParent, doc)) {
				iconView.setImageResource(ResIdsSecond.documentDownloaded);

			} else {
				iconView.setImageResource(ResIdsSecond.documentNotDownloaded);
			}

			// An effectively final copy for the lambda. It is passed into downloadDocument's
			// originalParent parameter, and the original parent serial is passed into parent.
			final String parentCode = originalCode;

			view.setOnClickListener((v -> downloadDocument(doc, parentCode, originalParent, v)));
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void bindEmbeddedWebsite(final View view, String url) {
		WebView embedded = view.findViewById(ResourceIds.webView);
		String embedUrl = buildUrl(url);
		embedded.loadUrl(embedUrl);
		embedded.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				view.loadUrl(request.getUrl().toString());
				return true;
			}
		});

		String userAgent = AppConfig.getUserAgent();
		if (!TextUtils.isEmpty(userAgent)) {
			embedded.getSettings().setUserAgentString(userAgent);
		}

		embedded.getSettings().setJavaScriptEnabled(true);
		embedded.getSettings().setDomStorageEnabled(true);
		embedded.getSettings().setLoadWithOverviewMode(true);
		embedded.getSettings().setUseWideViewPort(AppConfig.isWebviewViewportEnabled());

		// Offline, cached content is preferred over the network; online, the default cache rules
		// apply.
		if (ApiSigning.isNetworkAvailable()) {
			embedded.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		} else {
			embedded.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		// The config's height is in dp, for example 200 dp converted by dpToPx. A missing key
		// gives 0 and so a zero-height container.
		int height = AppUtil.dpToPx(config.optInt("height"));

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		view.findViewById(ResourceIds.container).setLayoutParams(lp);
	}

	private void bindFeedback(View view, String mainText) {
		// Only MeetingObject rows are filled. The main text must be a decimal integer, because
		// Integer.valueOf throws NumberFormatException otherwise.
		if (view instanceof MeetingObject) {
			((MeetingObject) view).loadEvent(this.model, Integer.valueOf(mainText));
		}
	}

	/**
	 * Does nothing when requireNetwork returns false. The row is made non-clickable so repeat taps
	 * cannot start a second download, and onFileDownloaded makes it clickable again.
	 */
	private void downloadDocument(Document document, String originalParent, String parent, final View view) {
		if (!ApiSigning.requireNetwork()) {
			return;
		}

		GameApi.getInstance().postWithHash(TrackingEvent.DETAIL_DOCUMENT, model, document.getId());


		view.setClickable(false);

		// The dialog cannot be cancelled and ignores search requests, so it stays up until the
		// download finishes.
		final ProgressDialog mProgressDialog = new ProgressDialog(host) {
			@Override
			public boolean onSearchRequested() {
				return false;
			}
		};

		mProgressDialog.setTitle(StringRes.downloadingDocument);

		mProgressDialog.setCancelable(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.show();

		// Both callbacks go through AppUtil.runOnUiThread before they touch the dialog or the row.
		ProductCore.getInstance().createViewFactory().download(
				host,
				originalParent,
				parent,
				document,
				(url, file, id, serial) -> onDownloadFinished(mProgressDialog, view, url, file, id, serial),
				(progress, max) -> postProgress(mProgressDialog, progress, max)
		);
	}

	private static void postProgress(final ProgressDialog mProgressDialog, final long progress, final long max) {
		AppUtil.runOnUiThread(() -> updateProgress(mProgressDialog, progress, max));
	}

	/**
	 * Scales the byte counts to a percentage: for example, 512 of 2048 gives 25. max must be
	 * non-zero, because long division by zero throws.
	 */
	private static void updateProgress(final ProgressDialog mProgressDialog, final long progress, final long max) {
		mProgressDialog.setMax(100);
		mProgressDialog.setProgress((int) (progress * 100 / max));
	}

	private void onDownloadFinished(final ProgressDialog mProgressDialog, final View view, String url, final File file, final String fileId, boolean serial) {
		// Returns early when the adapter's context is null, leaving the dialog unchanged.
		if (this.context == null) {
			return;
		}

		AppUtil.runOnUiThread(() -> onFileDownloaded(mProgressDialog, view, file, fileId));
	}

	/**
	 * A non-null file is opened as a PDF and the row icon switches to the downloaded state. A null
	 * file shows the failure message for fileId.
	 */
	private void onFileDownloaded(ProgressDialog mProgressDialog, View view, File file, String fileId) {
		mProgressDialog.dismiss();

		view.setClickable(true);

		if (file != null) {
			AppUtil.openPdf(context, file);
			((ImageView) view.findViewById(ResourceIds.icon)).setImageResource(ResIdsSecond.documentDownloaded);
		} else {
			ProductCore.getInstance().createViewFactory().showDownloadFailed(host, fileId);
		}
	}

	private void bindEmptyDocument(View view) {
		final TextView textView = view.findViewById(ResourceIds.title);
		ViewUtil.setStringResourceOrHide(textView, StringRes.noDocuments, context);

		view.findViewById(ResourceIds.subtitle).setVisibility(View.GONE);
		view.findViewById(ResourceIds.icon).setVisibility(View.GONE);
		// Clearing the listener and clickable state keeps a recycled document row from keeping its
		// download handler.
		view.setOnClickListener(null);
		view.setClickable(false);
	}

	public void enableEditMode() {
		editMode = true;
		// Recomputes the layout id that getLayoutId reports, so the edit variants apply to rows
		// created from now on.
		updateLayoutId();
	}

	private void bindQuestion(View view, String answer) {
		// Kept for getRadioGroup so callers can read the chosen answer.
		radioGroup = view.findViewById(ResourceIds.radioGroup);

		try {
			TextView tv = view.findViewById(ResourceIds.title);
			// Requires title_txt and answers in config; a missing key throws JSONException, which
			// is logged below and leaves the row partly bound.
			String title = config.getString("title_txt");
			tv.setText(title);
			applyDefaultTitleColor(tv, context);

			JSONArray answers = config.getJSONArray("answers");
			int checkId = -1;

			if (!TextUtils.isEmpty(answer)) {
				// Finds the index of the stored answer without breaking out of the loop, so with
				// duplicate answers the last match wins. For example, answers ["Yes","No"] with
				// "No" stored give 1; no match keeps -1 and nothing is checked.
				for (int i = 0; i < answers.length(); i++) {
					String candidate = answers.getString(i);
					if (candidate.equals(answer)) {
						checkId = i;
					}
				}
			}

			int m = AppUtil.dpToPx(10);

			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.MATCH_PARENT,
					RadioGroup.LayoutParams.WRAP_CONTENT
			);

			params.setMargins(m, m, m, 0);

			// Recycled rows already hold options from an earlier bind, so they are cleared before
			// the new ones are added.
			radioGroup.removeAllViews();

			for (int i = 0; i < answers.length(); i++) {
				String answerText = answers.getString(i);

				// Each option carries its index in the answerIndex tag. When useThemeWrapper is
				// set it is built with the radio button theme; otherwise it uses the host context.
				AzimovRegisteredTextView index =
						new AzimovRegisteredTextView(
								useThemeWrapper ? new ContextThemeWrapper(context, ResourceStyles.radioButtonTheme) : host);

				ViewUtil.assignViewId(index);
				index.setTag(ResourceIds.answerIndex, i);
				index.setText(answerText);
				// Options can be selected only in edit mode.
				index.setEnabled(editMode);

				applyDefaultTitleColor(index, context);

				radioGroup.addView(index, params);
				index.setButtonDrawable(ResIdsSecond.radioButton);

				if (checkId >= 0 && checkId == i) {
					index.setChecked(true);
				}

			}

		} catch (JSONException e) {
			AppLog.errorWithThrowable("DataExtensionAdapter", "Error while parsing a question JSON options", e);
		}

	}

	/**
	 * With a model, the URL is filled in as a template through parseTemplate, using the optional
	 * trim map from config. Without a model it passes through unchanged. Either way, the result is
	 * then resolved through the cache.
	 */
	private String buildUrl(String url) {
		String baseUrl = url;

		if (model != null) {
			Map<String, String> trimMap = config != null && config.has("trim") ?
					AppUtil.jsonToStringMap(config.optJSONObject("trim")) :
					null;

			baseUrl = model.parseTemplate(context, baseUrl, trimMap, false);
		}

		return ProductCore.getInstance().createCache().resolveUrl(context, baseUrl);
	}

	private void setClickAction(final View view, final String substring, final String title) {
		view.setOnClickListener((v) -> onItemClick(substring, title, v));
	}

	private void onLoginResult(String item, String title, Boolean loggedIn) {
		// A null or false result drops the action. A successful login replays it on the UI thread.
		if (loggedIn != null && loggedIn) {
			AppUtil.runOnUiThread(() -> performActionAfterLogin(item, title));
		}
	}

	private void performActionAfterLogin(String item, String title) {
		performAction(item, title);
	}

	/**
	 * Returns true, and defers the action to onLoginResult, only when an external login is
	 * required.
	 */
	private boolean showLoginPrompt(String item, String title) {
		AttendeeApi api = AttendeeApi.getInstance();

		if (api.requiresExternalLogin()) {
			api.onActivityReady(host, (loggedIn) -> onLoginResult(item, title, loggedIn));
			return true;
		}
		return false;
	}

	/**
	 * Returns true when there is no sync token and a login has been started. On success it checks
	 * for an external login again and replays the action only if none is needed. Failure and
	 * no-result drop the action silently.
	 */
	private boolean ensureLoggedIn(final String item, final String title) {
		if (!AttendeeApi.getInstance().hasSyncToken()) {
			AttendeeApi.getInstance().ensureLogin(host, new AttendeeApi.SyncCallback() {
				@Override
				public void onSuccess(boolean verified) {
					if (!showLoginPrompt(item, title)) {
						AppUtil.runOnUiThread(() -> retryAction(item, title));
					}
				}

				@Override
				public void onFailure() {
				}

				@Override
				public void onNoResult() {
				}

				private void retryAction(String item, String title) {
					performAction(item, title);
				}

			});
			return true;
		}
		return false;
	}

	@Override
	protected int getLayoutId(Cursor c) {
		// Every row uses the same layout, whatever the cursor holds.
		return layoutRes;
	}

	private void updateLayoutId() {
		// Precedence: description (with an edit variant), embedded website, question, then edit
		// mode, type label, thumb on the right, and the plain row. For example, edit mode together
		// with showType gives rowEdit.
		if (action.equals(DisplayStyle.DESCRIPTION_SHOW_MORE)) {
			layoutRes = editMode ? LayoutRes.descriptionEdit : LayoutRes.description;
		} else if (action.equals(DisplayStyle.EMBEDDED_WEBSITE)) {
			layoutRes = LayoutRes.embeddedWebsite;
		} else if (action.equals(DisplayStyle.QUESTION)) {
			layoutRes = LayoutRes.question;
		} else if (editMode) {
			layoutRes = LayoutRes.rowEdit;
		} else if (showType) {
			layoutRes = LayoutRes.rowWithType;
		} else if (thumbRight) {
			layoutRes = LayoutRes.rowThumbRight;
		} else {
			layoutRes = LayoutRes.row;
		}
	}

	// Rows of any other action are made non-clickable
	private StyleMarker[] supportedActions = new StyleMarker[]{
			DisplayStyle.ACTION_EMAIL,
			DisplayStyle.ACTION_PHONE,
			DisplayStyle.VIDEO,
			DisplayStyle.GOOGLE_PLAY,
			DisplayStyle.DEEP_LINK,
			DisplayStyle.DEEP_LINK_FIX,
			DisplayStyle.ACTION_WEB,
			DisplayStyle.ACTION_TWITTER,
			DisplayStyle.LINK_REPLACE,
			DisplayStyle.ACTION_FACEBOOK,
			DisplayStyle.ACTION_LINKEDIN,
			DisplayStyle.OPEN_EXTERNAL_ANDROID
	};

	protected DataObject getModel() {
		return this.model;
	}

	public RadioGroup getRadioGroup() {
		// Null until bindQuestion has run at least once.
		return this.radioGroup;
	}

	/**
	 * Null until a description or generic row has been bound.
	 */
	public TextView getTextView() {
		return this.textView;

	}
}
