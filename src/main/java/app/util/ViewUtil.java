/*
 * Builds and styles the app's list rows, cards, dividers, menu items and expandable HTML text from
 * themed resources, and walks view hierarchies for helper lookups. Colours, sizes and drawables
 * come from ThemeResources builders that try a namespaced key and fall back to a default resource.
 * CardBuilder collects options and hands them to the private row builders, which inflate a layout,
 * bind title, subtitle and image, and show or hide the divider. Expandable text renders HTML
 * through setHtmlTextWithLinks and then decides on its first pre-draw pass whether a show more or
 * show less toggle is needed.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.Controller;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.ThemeResources;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.ListTagHandler;
import com.selbero.azimov.view.SectionHeaderView;

import app.analytics.AnalyticsComponent;
import app.config.AppConfig;
import app.description.DescriptionToggle;
import app.res2.ConfigKeys;
import app.res2.IntResIds;
import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.res2.StringRes;
import app.types.HeaderType;

public class ViewUtil {

	/**
	 * GONE, not INVISIBLE, so a hidden view also gives up its layout space.
	 */
	public static int toVisibility(boolean visible){
		return visible ? View.VISIBLE:View.GONE;
	}
	
	/**
	 * Utility method to add successive Text items to Menu
	 */
	public static void addMenuTextItem(Menu menu,String item,View.OnClickListener listener){
    	// The item title is still passed to the menu, but the action view set below is what
    	// appears on the bar.
    	MenuItem menuItem = menu.add(item);
    	
    	TextView tv = new AzimovTextView(Controller.getAppContext(), 1);
    	int padding = AppUtil.dpToPx(6);
    	tv.setPadding(padding, padding, padding, padding);
    	tv.setTextSize(12);
    	tv.setTextColor(ThemeResources.getColorRes(Controller.getAppContext(), ResIdsFirst.menuItemText));
        // A resource id of 0 clears any background on the text view.
        tv.setBackgroundResource(0);
        
        tv.setText(item);
        // The listener is attached to the text view only; with a null listener the view is shown
        // but has no click handler.
        if(listener!=null)
        	tv.setOnClickListener(listener);
        
        menuItem.setActionView(tv);
    	// ALWAYS keeps the item on the action bar so its action view stays visible instead of
    	// moving into the overflow menu.
    	menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	}

	/**
	 * Utility to configure List View
	 */
	public static void configureListView(Activity activity, ListView list,boolean fastScroll) {
		if (fastScroll) {
			ThemeResources.getColorRes(activity.getApplicationContext(), ResIdsFirst.fastScroll);
		}

		// A cache colour hint of 0 is transparent, so the list draws no solid colour behind its
		// rows while scrolling.
		list.setCacheColorHint(0);
		list.setFadingEdgeLength(activity.getResources().getInteger(IntResIds.fadingEdgeLength));
		list.setFastScrollEnabled(fastScroll);
		list.setDividerHeight(1);
	}
	
	/**
	 * Apply item style
	 * @param namespace color prefix
	 * @param key color suffix
	 * @param textColorId default color of the item text
	 * @param subtitleColorId default color of the subtitle
	 */
	public static void applyItemStyle(Activity activity,View view,String namespace,String key,int textColorId,int subtitleColorId){
		
		// dynamic padding (only under dual pane)
		if(AppUtil.isSecondaryPaneShown(activity)){
			// Both paddings are themed dimensions and are applied only when the secondary pane is
			// shown; in single pane the layout's own padding stays.
			int hpad=ThemeResources.DimenBuilder.create(activity.getApplicationContext()).withDefaultRes(ConfigKeys.itemHorizontalPadding).getInt();
			int vpad=ThemeResources.DimenBuilder.create(activity.getApplicationContext()).withDefaultRes(ConfigKeys.itemVerticalPadding).getInt();
			view.setPadding(hpad, vpad, hpad, vpad);
		}
		
		View label = view.findViewById(ResourceIds.itemLabel);
		if(label!=null){
			ViewGroup.LayoutParams llp = label.getLayoutParams();
			
			// The theme value is in dp and converted to pixels; the same margin is set on all four
			// sides.
			int pad = AppUtil.dpToPx(ThemeResources.getThemeInt(IntResIds.itemLabelMargin));
			
			// Margins are applied only for LinearLayout or RelativeLayout parents; under any other
			// parent the label keeps its layout margins.
			if(llp instanceof LinearLayout.LayoutParams){
				((LinearLayout.LayoutParams) llp).setMargins(pad, pad, pad, pad);
			}else if(llp instanceof RelativeLayout.LayoutParams){
				((RelativeLayout.LayoutParams) llp).setMargins(pad, pad, pad, pad);
			}
		}
		
		// theme text color and mod
		TextView tv = (TextView)view.findViewById(ResourceIds.itemText);
		if(tv!=null){
			// The colour is looked up under the namespace prefix and key suffix, falling back to
			// textColorId; a null result leaves the view's colour unchanged.
			Integer color = ThemeResources.ColorBuilder.create(Controller.getAppContext())
				.withPrefix(namespace)
				.withSuffix(key)
				.withDefaultRes(textColorId)
				.getColor();
			
			if(color!=null)
				tv.setTextColor(color);

			int textsize=ThemeResources.getThemeInt(IntResIds.itemTextSize);
			// Tablets get 6 sp more, so a themed size of 16 becomes 22 sp.
			if(AppUtil.isTablet())
				textsize=textsize+6;
			
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
		}
		
		// attempt to locate subtitle as well
		tv = (TextView)view.findViewById(ResourceIds.subtitle);
		if (tv != null) {
			if (AppConfig.isDetailsHeaderSubtitleShown()) {
				// The subtitle uses the same namespace and key as the main text but falls back to
				// subtitleColorId instead.
				Integer color = ThemeResources.ColorBuilder.create(Controller.getAppContext())
						.withPrefix(namespace).withSuffix(key).withDefaultRes(subtitleColorId).getColor();

				if (color != null)
					tv.setTextColor(color);

				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, ThemeResources.getThemeInt(IntResIds.subtitleTextSize));
			} else {
				// When the config hides header subtitles, the subtitle view is removed from layout
				// rather than styled.
				tv.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Returns an alert holder if found upward from view hierarchy
	 */
	public static RelativeLayout findBottomAlertHolder(View view){
		// A null start view yields null without walking.
		if(view==null)
			return null;
		
		do {
		
			// The tag match is checked on the start view itself first, then on each ancestor; a
			// tagged view that is not a RelativeLayout is skipped and the walk goes on upward.
			if("bottom_alert_holder".equals(view.getTag())){
				if(view instanceof RelativeLayout)
					return (RelativeLayout)view;
			}
			
			ViewParent parent = view.getParent();
			// The walk ends when the parent is null or not a View, which is the case at the top of
			// a view hierarchy.
			view=null;
			
			if(parent instanceof View){
				view = (View)parent;
			}
		} while(view!=null);
		
		return null;
	}
	
	/**
	 * An enum type to help ease drawable type specification
	 *
	 */
	public static enum PlaceholderType{
		GENERIC,EVENT,INDEX,VENUE,ATTENDEE,SPEAKER,EXHIBITOR,DETAILS_EVENT
	}
	
	public static Drawable getPlaceholderDrawable(Context context,PlaceholderType type){
		// Delegates to the typed variant with an empty prefix.
		return getTypedPlaceholderDrawable(context, type, "");
	}
	
	/**
	 * Retreives a placeholder drawable given the type specified
	 * @param localNamespace drawable prefix
	 */
	public static Drawable getTypedPlaceholderDrawable(Context context,PlaceholderType type,String localNamespace){
		// SPEAKER and EXHIBITOR try their own keys but fall back to the index placeholder
		// resource; GENERIC and DETAILS_EVENT have no case and reach the default placeholder
		// below.
		switch(type){
		case EVENT:
			return ThemeResources.DrawableBuilder.create(context)
				.withPrefix(localNamespace)
				.withResource(ResIdsSecond.placeholderEvent).build(); 
		case INDEX:
			return ThemeResources.DrawableBuilder.create(context)
				.withPrefix(localNamespace)
				.withResource(ResIdsSecond.placeholderIndex).build();
		case SPEAKER:
			return ThemeResources.DrawableBuilder.create(context)
				.withPrefix(localNamespace)
				.addKey("placeholder_generic_speaker")
				.withResource(ResIdsSecond.placeholderIndex).build();
		case EXHIBITOR:
			return ThemeResources.DrawableBuilder.create(context)
				.withPrefix(localNamespace)
				.addKey("placeholder_generic_exhibitor")
				.withResource(ResIdsSecond.placeholderIndex).build();
		case VENUE:
			return ThemeResources.DrawableBuilder.create(context)
				.withPrefix(localNamespace)
				.addKey("venue_placeholder_image")
				.withResource(ResIdsSecond.placeholderVenue).build();
		case ATTENDEE:
			return ThemeResources.DrawableBuilder.create(context)
				.withPrefix(localNamespace)
				.withResource(ResIdsSecond.placeholderAttendee).build();
		}
		
		return ThemeResources.DrawableBuilder.create(context)
			.withPrefix(localNamespace)
			.withResource(ResIdsSecond.placeholderDefault).build();
	}
	
	/**
	 * Builder for a section header view
	 *
	 */
    public static class AlertDialogBuilder {
        
    	/**
    	 * One header instance is created per builder, so repeated build calls bind and return the
    	 * same view.
    	 */
    	private final SectionHeaderView header;
    	
    	/**
    	 * Message and button text are held until build binds them together, while title, side
    	 * padding and top margin are applied to the header at once.
    	 */
    	private String message="";
    	
    	private String btnText="";
    	
    	private AlertDialogBuilder(Context context, String string) {
    		header = new SectionHeaderView(context);
    		header.setTitle(string);
		}

		public static AlertDialogBuilder fromResource(Context context,int resourceId){
    		return new AlertDialogBuilder(context,context.getString(resourceId));
    	}
    	
    	public static AlertDialogBuilder fromString(Context context,String string){
    		return new AlertDialogBuilder(context,string);
    	}
    	
    	/**
    	 * Binds the message and button text and returns the header view
    	 */
    	public SectionHeaderView build(){
    		// bindStyle receives the current message and button text, each empty unless its setter
    		// was called.
    		header.bindStyle(message, btnText);
    		return header;
    	}

		public AlertDialogBuilder setMessage(String message){
			this.message = message;
			return this;
		}
		
		public AlertDialogBuilder setSidePadding(int sidePadding){
			this.header.setSidePadding(sidePadding);
			return this;
		}

		public AlertDialogBuilder setButtonText(String btnText) {
			this.btnText = btnText;
			return this;
		}
		
		public AlertDialogBuilder setTopMargin(int topMargin){
			this.header.setTopMargin(topMargin);
			return this;
		}
    }	
	
	/**
	 * Card View builder
	 *
	 */
    public static class CardBuilder {
    	
    	/**
    	 * Zero means no layout chosen; build then picks a default based on whether a subtitle is
    	 * set.
    	 */
    	private int layoutRes;

		private Context context;
    	
    	private View.OnClickListener listener;
    	private Drawable icon;
    	private String imageUrl;
    	private String text;
    	private String subtitle;
    	/**
    	 * For both colours, zero means unset, so build leaves the layout's colour in place.
    	 */
    	private int subtitleColor;
		private int titleColor;
		private int tag;
		
		private boolean showDivider=true;

    	private CardBuilder(Context context,String text){
    		this.context = context;
    		this.text = text;
    	}
    	
    	public static CardBuilder create(Context context,String text){
    		return new CardBuilder(context,text);
    	}
    	
    	/**
    	 * Constructs the row view from the parameters set on this builder
    	 */
    	public View build(){
			View view;
			
			// A null or empty subtitle selects the single line image row; any other subtitle
			// selects the two line row.
			if (TextUtils.isEmpty(subtitle)) {
				// The default is written back into the field, so later build calls on this builder
				// reuse the same layout.
				if (layoutRes == 0)
					layoutRes = LayoutRes.rowWithImage;

				view = ViewUtil.buildRowWithImage(this.context, this.imageUrl,
						this.icon, this.text, tag, this.listener, layoutRes,showDivider);

				if (titleColor != 0) {
					// The title lookup assumes the chosen layout contains a view with the title
					// id.
					TextView tv = view.<TextView> findViewById(ResourceIds.title);
					tv.setTextColor(titleColor);
				}
				
			} else {
				if (layoutRes == 0)
					layoutRes = LayoutRes.rowTwoLines;
				
				view = ViewUtil.buildRowWithTwoLines(this.context, this.imageUrl,
						this.icon, this.text, this.subtitle,tag, this.listener, layoutRes,showDivider);

				if (titleColor != 0) {
					TextView tv = view.<TextView> findViewById(ResourceIds.title);
					tv.setTextColor(titleColor);
				}

				if (subtitleColor != 0) {
					TextView tv = view.<TextView> findViewById(ResourceIds.subtitle);
					tv.setTextColor(subtitleColor);
				}
			}
			
			return view;
    	}

		public CardBuilder setLayoutResId(int layoutId){
			this.layoutRes = layoutId;
			return this;
		}
    	
    	public CardBuilder setOnClickListener(View.OnClickListener listener){
    		this.listener = listener;
    		return this;
    	}

		public CardBuilder setSubtitle(String secondaryText) {
    		this.subtitle = secondaryText;
    		return this;
		}
		
		public CardBuilder setSubtitleColor(int subtitleColor) {
			this.subtitleColor = subtitleColor;
			return this;
		}
		
		public CardBuilder setIconResId(int id){
			// With a null context the icon is left as it was.
			if(this.context!=null)
				this.icon = ContextCompat.getDrawable(this.context,id);
			return this;
		}
		
		public CardBuilder setIcon(Drawable icon){
			this.icon = icon;
			return this;
		}
		
		public CardBuilder setTitle(String title){
			this.imageUrl = title;
			return this;
		}
		
		public CardBuilder setTitleColor(int textColor){
			this.titleColor = textColor;
			return this;
		}

		public CardBuilder setImageUrl(String imageUrl){
			this.imageUrl = imageUrl;
			return this;
		}
    }

	
	/**
	 * Inflates an view for rich text display
	 */
	public static View inflateCardView(Context context,String text,int maxLines){
		
		// Inflating with a null parent means the root's own layout parameters from XML are not
		// applied until the caller adds the view to a parent.
		View view = LayoutInflater.from(context).inflate(LayoutRes.expandableCard, null, false);
		bindExpandableText(view,text,maxLines);
		
		return view;
	}
	
	/**
	 * Constructs an inflated view from a given layout style
	 */
	public static View inflateLayoutForStyle(Activity activity,HeaderType style){
		View view;

		switch(style){
		case WIDE:
	    case WIDE_XL:
			// WIDE and WIDE_XL share the same wide row layout; any other style, including
			// CENTERED's neighbours, falls to the default row.
			view = View.inflate(activity, LayoutRes.rowWide,null);
			break;
		case CENTERED:
			view = View.inflate(activity, LayoutRes.rowCentered,null);
			break;
		default:
	        view = View.inflate(activity, LayoutRes.rowDefault,null);
		}
		
        
        // Both the text and subtitle fall back to the same item text colour resource.
        applyItemStyle(activity, view, "", "", ResIdsFirst.itemText, ResIdsFirst.itemText);
        
        return view;
	}
	
	/**
	 * Inflates a title value view.
	 * @return inflated view
	 */
	@Deprecated
	public static View inflateTitleValueRow(Context context,String title,String value){
		
		View view = View.inflate(context,LayoutRes.rowTitleValue, null);
		
		// setup text styles
		TextView titleView = view.<TextView>findViewById(ResourceIds.title);
		// Title and value share one themed colour.
		int color = ThemeResources.getColorRes(context, ResIdsFirst.titleValueText);
		
		// set and style
		titleView.setTextColor(color);
		titleView.setText(title);
		
		TextView valueView = view.<TextView>findViewById(ResourceIds.subtitle);
		// A null value hides the value view; an empty string still shows it.
		if(value!=null){
			valueView.setTextColor(color);
			valueView.setText(value);
			valueView.setVisibility(View.VISIBLE);
		}else{
			valueView.setVisibility(View.GONE);
		}
		
		return view;
	}
	
	/**
	 * Use this call to add a divider
	 * @param color color to use
	 * @param local adds vertical margins around the divider
	 * @return inflated divider view
	 */
	public static View inflateDividerRow(Context context,int color,boolean local){
		View view = LayoutInflater.from(context).inflate(LayoutRes.rowDivider, null, false);
		
		View divider = view.findViewById(ResourceIds.dividerLine);
		divider.setBackgroundColor(color);
		
		// The margin cast requires the divider line's parent in the divider layout to be a
		// LinearLayout.
		if(local){
			int padding = AppUtil.dpToPx(4);
			((LinearLayout.LayoutParams)divider.getLayoutParams()).setMargins(0, padding, 0, padding);
		}
		
		return view;
	}	
	
	/**
	 * Utility to add a divider row using the divider color resource
	 * @param local adds vertical margins around the divider
	 */
	public static View inflateDivider(Context context,boolean local){
		// The colour comes straight from the divider resource, not from a themed key.
		int color = ContextCompat.getColor(context, ResIdsFirst.divider);
		return inflateDividerRow(context,color,local);
	}
	
	private static View buildRowWithImage(Context context,String imageUrl,Drawable drawable,String btnText,int tag,View.OnClickListener listener,int layoutRes,boolean showDivider){
		
		View view = View.inflate(context, layoutRes ,null);
		
		// The integer tag replaces any tag the inflated layout set on its root.
		view.setTag(tag);

		if (listener != null)
			view.setOnClickListener(listener);

		TextView titleButton = (TextView) view.findViewById(ResourceIds.title);
		titleButton.setText(btnText);

		// handle drawables
		ImageView iView = (ImageView) view.findViewById(ResourceIds.image);

		// With neither a URL nor a drawable the image is hidden and the title's left padding
		// becomes the image's left padding plus 5 dp, so text does not start flush against the
		// edge.
		if (imageUrl == null && drawable == null) {
			iView.setVisibility(View.GONE);
			titleButton.setPadding(iView.getPaddingLeft()+AppUtil.dpToPxByDensity(5),titleButton.getPaddingTop(),titleButton.getPaddingRight(),titleButton.getPaddingBottom());
		}

		else {
			iView.setVisibility(View.VISIBLE);
			// The drawable acts as the loader's placeholder, so a row with only a drawable still
			// shows it while the URL stays null.
			ImageLoader.ImageRequest.load(iView, imageUrl).placeholder(drawable).start();
		}

		View divRow = view.findViewById(ResourceIds.divider);
		// The layout must contain a divider view, since it is dereferenced without a null check.
		divRow.setVisibility(showDivider?View.VISIBLE:View.GONE);
		
		return view;
	}
	
	private static View buildRowWithTwoLines(Context context, String imageUrl,
			Drawable drawableOrUrl, String btnText, String subtitleText, int tag,
			View.OnClickListener listener, int layoutRes, boolean showSeparator) {
		
		View view = View.inflate(context, layoutRes, null);

		view.setTag(tag);

		TextView titleButton = (TextView) view.findViewById(ResourceIds.title);
		titleButton.setText(btnText);

		TextView subtitleView = (TextView) view.findViewById(ResourceIds.subtitle);
		subtitleView.setText(subtitleText);

		// handle drawables
		ImageView iView = (ImageView) view.findViewById(ResourceIds.image);

		// With no image, padding moves to the whole row: 10 dp left and right, 5 dp top and
		// bottom.
		if (imageUrl == null && drawableOrUrl == null) {
			int horizontalPadding = AppUtil.dpToPx(10);
			int verticalPadding = AppUtil.dpToPx(5);
			view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
			iView.setVisibility(View.GONE);
		}

		else {
			iView.setVisibility(View.VISIBLE);
			// The drawable is passed as the placeholder shown for the image URL, which may be
			// null.
			ImageLoader.ImageRequest.load(iView, imageUrl).placeholder(drawableOrUrl).start();
		}

		if (listener != null)
			view.setOnClickListener(listener);

		View divRow = view.findViewById(ResourceIds.divider);
		divRow.setVisibility(showSeparator?View.VISIBLE:View.GONE);

		return view;
	}
	
	/**
	 * Converts hex to attempt to parse color value
	 * @return parsed color or null
	 */
	public static Integer parseHexColor(String color){
		// Strings of five characters or fewer are rejected before parsing, so a short form such as
		// fff returns null, while ff0000 becomes #ff0000 and parses.
		if(!TextUtils.isEmpty(color) && color.length()>5){
			if(!color.startsWith("#"))
				color = "#"+color;
			
			Integer hex = null;
			
			try{
				// Color.parseColor throws on text it cannot read; the exception is logged and null
				// is returned instead.
				hex = Color.parseColor(color);
			}catch(Exception e){
				AppLog.errorWithThrowable("ViewUtil", "parseHexColor: "+color, e);
			}
			
			return hex;
		}
		
		return null;
	}
	
	/**
	 * Utility method to display expandable text
	 * 
	 * @param view - convert view
	 * @param text - html text to set as content
	 * @param maxLines - max lines to show by default
	 */
	public static void bindExpandableText(View view,String text,int maxLines){
		// A null object means toggles are not reported to analytics.
		bindExpandableTextWithListener(view, text, maxLines, null);	
	}
	
	/**
	 * Displays expandable text and reports toggles for the given object
	 * @param obj object reported on toggle, may be null
	 */
	public static void bindExpandableTextWithListener(View view,String text,int maxLines,final DataObject obj){
		TextView titleBar = (TextView)view.findViewById(ResourceIds.toggleLabel);
		// The label is reset to show more on every bind so a reused view does not keep an earlier
		// state.
		titleBar.setText(StringRes.showMore);
		
		final View toggleView = view.findViewById(ResourceIds.toggleContainer);
		
		final TextView textView = (TextView)view.findViewById(ResourceIds.expandableText);
		textView.setVisibility(View.VISIBLE);
		textView.setMaxLines(maxLines);
		// The tag holds the collapse state: true means the text is currently clamped to maxLines
		// and the next click expands it.
		textView.setTag(true);
		textView.setBackgroundResource(ResIdsFirst.expandableTextBackground);
		
		// line spacing from theme
		float spacingAdd = ThemeResources.DimenBuilder.create(textView.getContext()).withDefaultRes(ConfigKeys.lineSpacingExtra).getFloat();
		// The themed value is added to each line's height and the multiplier stays 1, so spacing
		// grows by a fixed amount.
		textView.setLineSpacing(spacingAdd, 1f);
		
		setHtmlText(text, textView);
		
		// click listener for toggle views
		final View.OnClickListener toggleListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				final ImageView toggle = (ImageView)toggleView.findViewById(ResourceIds.toggleIcon);
				final TextView titleBar = (TextView)toggleView.findViewById(ResourceIds.toggleLabel);
				
				// The tag must have been set to a Boolean above, since it is unboxed directly.
				boolean isToggled = (Boolean)textView.getTag();

	            if(isToggled){
	            	// Integer.MAX_VALUE lifts the line limit entirely to show the full text.
	            	textView.setMaxLines(Integer.MAX_VALUE);
	            	toggle.setImageResource(ResIdsSecond.toggleCollapse);
	            	titleBar.setText(StringRes.showLess);
	            }else{
	            	textView.setMaxLines(maxLines);
	            	toggle.setImageResource(ResIdsSecond.toggleExpand);
	            	titleBar.setText(StringRes.showMore);
	            }
	            
	            // Flipping the tag after the branch makes the next click do the opposite action.
	            textView.setTag(!isToggled);
	            
	            if(obj!=null){
			        ProductCore product = ProductCore.getInstance();
			        AnalyticsComponent analyticsComponent = product.getComponent(AnalyticsComponent.class);
	            	// The reported flag is the state before the click, so true is sent when the
	            	// text is being expanded.
	            	analyticsComponent.getAnalyticsTrackUseCase().trackEvent(new DescriptionToggle(isToggled,obj), event -> event);
	            }
			}
		};
		
		// once laid out, decide whether the toggle is needed
		ViewTreeObserver vto = textView.getViewTreeObserver();
		if(vto!=null){
			// Line counts are only known after layout, so the decision waits for the first
			// pre-draw pass.
			vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// show the toggle only when the text exceeds maxLines
						if (textView.getLineCount() > maxLines) {
							// For example, with maxLines 3 a text laid out in 5 lines shows the
							// toggle, while one of 3 lines hides it.
							toggleView.setVisibility(View.VISIBLE);

							final ImageView toggle = (ImageView) toggleView
									.findViewById(ResourceIds.toggleIcon);
							final TextView titleBar = (TextView) toggleView
									.findViewById(ResourceIds.toggleLabel);
							toggle.setImageResource(ResIdsSecond.toggleExpand);
							titleBar.setText(StringRes.showMore);

							// set listener
							toggleView.setOnClickListener(toggleListener);

						} else {
							// hide
							toggleView.setVisibility(View.GONE);
						}

						// ensure end so we don't repeat continually
						textView.getViewTreeObserver().removeOnPreDrawListener(this);

						// Returning true lets the current frame draw; the listener has already
						// removed itself, so the check runs once per bind and later text changes
						// do not re-evaluate the toggle.
						return true;
					}
		       });
		}
	}

	/**
	 * @param text  {@link String} - HTML
	 * @param textView {@link TextView} - to set text on
	 */
	public static void setHtmlText(final String text,final TextView textView){
		// Links keep the default handling with overrideExternal set to false.
		setHtmlTextWithLinks(text, textView,false);
	}
	
	/**
	 * @param text html to render
	 * @param textView target view
	 * @param overrideExternal passed to each link span
	 */
	public static void setHtmlTextWithLinks(final String text,final TextView textView,boolean overrideExternal){
		// Only text containing an html tag, a closing paragraph or a closing anchor is parsed as
		// HTML; other text, for example Hello <b>x</b>, is set literally with its tags visible.
		if(!TextUtils.isEmpty(text) && (text.contains("<html>") || text.contains("</p>") || text.contains("</a>"))){
			
    		// Tabs become spaces and typographic closing quotes become plain double quotes before
    		// parsing.
    		String mText = text.replaceAll("\t", " ");
    		mText = mText.replaceAll("”","\"");
			
			// Set HTML Text
			textView.setText(Html.fromHtml(mText, 0, null, new ListTagHandler()));
			// LinkMovementMethod makes the link spans respond to touches.
			textView.setMovementMethod(LinkMovementMethod.getInstance());

			SpannableString current = (SpannableString) textView.getText();
			// Each URLSpan is swapped for a ClickableLinkSpan over the same start and end, so
			// clicks go through the app's handler rather than the default URL opening.
			URLSpan[] spans = current.getSpans(0, current.length(), URLSpan.class);
			for (URLSpan span : spans) {
				int start = current.getSpanStart(span);
				int end = current.getSpanEnd(span);
				current.removeSpan(span);
				ClickableLinkSpan clickableLinkSpan = new ClickableLinkSpan(span.getURL(), overrideExternal, textView.getContext());
				current.setSpan(clickableLinkSpan, start, end, 0);
			}
		}else{
			textView.setText(text);			
		}
	}
	
	/**
	 * Sets id to a newly generated value
	 */
	public static void assignViewId(View view){
		// generateViewId returns an id not used by other generated ids, which suits views created
		// in code.
		view.setId(View.generateViewId());
	}
	
	/**
	 * Sets text if defined else hides view
	 */
	public static void setTextOrHide(TextView view,String text){
		// Both null and empty text hide the view; any other text makes it visible again, so a
		// reused view is restored.
		if(TextUtils.isEmpty(text)){
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
			view.setText(text);
		}
	}

	/**
	 * Sets text if defined else hides view
	 * @param view {@link TextView} to display into
	 * @param resId {@link int} of String resource
	 * @param context {@link Context} for loading string
	 *                if context null then it would ignore
	 */
	public static void setStringResourceOrHide(TextView view, int resId, Context context){
		// A null context leaves the view untouched, neither hidden nor changed.
		if (context == null) return;
		final String text = context.getString(resId);

		setTextOrHide(view, text);
	}

	/**
	 * Utility method to set Visibility if view present
	 */
	public static void setVisibilityIfPresent(View view,int visibility){
		if(view!=null)
			view.setVisibility(visibility);
	}
	
	public static void applyTintColor(Drawable drawable, int color) {
		// Zero means no tint, so the drawable's filter is left as it was; MULTIPLY scales each
		// colour channel of the drawable by the tint.
		if (color != 0) {
			drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY));
		}
	}
}
