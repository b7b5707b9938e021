/*
 * Builds and submits an event feedback form as a vertical LinearLayout. loadEvent or loadFeedback
 * reads the stored answer state and builds a FeedbackSet; buildQuestions then creates one
 * FeedbackHost view per supported question type and wires dependent questions to their parents. A
 * required-field legend and a submit button, with an optional reset button, are added after that.
 * Submitting validates the answers, checks the network and the sync token (logging in if needed),
 * optionally confirms, then saves a marker answer and syncs through the default theme's
 * FeedbackSync. Every item reports back to this view as its change listener, and a completed
 * change triggers a sync of its own. loadFeedback builds once until the loaded flag is cleared.
 */
package com.selbero.azimov.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.bus.EventBus;

import com.pritelor.core.model.ProductCore;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.FeedbackSet;

import app.config.AppConfig;
import app.config.SemanticStrings;

import app.controller.AnswerCollector;

import app.ui.details.BooleanCallback;
import app.ui.details.FeedbackHost;
import app.ui.details.FeedbackHost.FeedbackChangeListener;

import app.engagement.FeedbackAnswer;
import app.engagement.FeedbackStore;

import app.game.GameApi;
import app.game.TrackingEvent;

import app.res2.LayoutRes;
import app.res2.ResIdsFirst;
import app.res2.ResIdsSecond;
import app.res2.ResourceIds;
import app.res2.StringRes;

import messages.MessageView;
import snackbar.SnackbarBuilder;

import app.sync.AttendeeApi;
import app.sync.FeedbackSync;

import app.util.ApiSigning;
import app.util.AppLog;
import app.util.AppUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MeetingObject extends LinearLayout implements FeedbackChangeListener
{

	// controller
	private DataObject event;
	/**
	 * Set in loadFeedback from targetId; every builder method reads it, so they all need
	 * loadFeedback first.
	 */
	private FeedbackSet questionSet;
	private String eventId;
	private String eventType;

	/**
	 * One FeedbackAnswer per question processed by buildQuestions; replaced by the collector's
	 * list when multi-set validation is enabled.
	 */
	private ArrayList<FeedbackAnswer> answers = new ArrayList<FeedbackAnswer>();
	/**
	 * Keyed by question serial; questions whose type produced no view are absent, so validation
	 * and parent linking skip them.
	 */
	private Map<Long, FeedbackHost> itemViews = new HashMap<Long, FeedbackHost>();
	
	/**
	 * Stored answer string from FeedbackStore; compared against the literals ["0"] and ["-1"] to
	 * decide about the reset button and the marker answer.
	 */
	private String answerState;
	/**
	 * Set id used both for the FeedbackSet and for the reset answer.
	 */
	private int targetId;
	private boolean loaded;
	/**
	 * May be null; refreshCompletion and multi-set submission call it without a check, so those
	 * paths need a non-null store.
	 */
	private final AnswerCollector answerStore;
	
	private final androidx.fragment.app.FragmentActivity activity;
	/**
	 * Set when a stored answer is already synchronised, or when the already-submitted notice
	 * replaces the questions.
	 */
	private boolean locked;
	/**
	 * Once set, later completions without a sync token do not open another login prompt.
	 */
	private boolean confirmPending;

	// UI
	private LinearLayout contentLayout;
	private LinearLayout questionsLayout;
	private Button submitButton;
	/**
	 * Only created when the reset row is shown; submitAnswers and its callback check it for null.
	 */
	private AzimovButton resetButton;

	// configuration
	private JSONObject config;

	public MeetingObject(androidx.fragment.app.FragmentActivity activity, AnswerCollector store, JSONObject config)
	{
		super(activity);
		this.activity = activity;

		this.config = config;
		answerStore = store;
		// Registering lets the collector reach this form when it validates or gathers answers
		// across sets.
		if (store != null) {
			store.register(this);
		}
		
		setOrientation(LinearLayout.VERTICAL);
		// resetLayout must run before any builder, since buildQuestions adds into contentLayout.
		resetLayout();
	}

	protected void buildQuestions()
	{
		questionsLayout = new LinearLayout(activity);
        questionsLayout.setOrientation(VERTICAL);
        
        // Parsed stored answers by question serial, read later when child questions get their
        // parent's initial content.
        Map<Long, JSONArray> contentBindings = new HashMap<Long, JSONArray>();
		for (FeedbackQuestion question : questionSet.getQuestions())
		{
		    // Each answer is addressed by event id, event type, set id and question serial.
		    FeedbackAnswer fda = new FeedbackAnswer(eventId, eventType, questionSet.getSetId(), question.getSerial());
		    
		    // A synchronised answer while the theme is busy ends the loop. Views already built
		    // stay, and the remaining questions are replaced by the already-submitted notice.
		    if (fda.isSynchronised() && ProductCore.getInstance().getDefaultTheme().isBusy()) {
		        View itemView;
		        TextView textView;

		        itemView = View.inflate(activity, LayoutRes.layoutSubmittedInfo, null);
		        textView = (TextView) itemView.findViewById(ResourceIds.messageTextId);
		        textView.setText(StringRes.stringAlreadySubmitted);
		        questionsLayout.addView(itemView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		        locked = true;
		        break;           
		    }
		    
		    answers.add(fda);
		    
			FeedbackHost newItem = null;
			// Starts empty so a missing or unparsable stored answer still gives the item a
			// non-null array; such answers are not put in contentBindings.
			JSONArray contentBinding = new JSONArray();
			String json = fda.getStoredAnswer();
			if (!TextUtils.isEmpty(json)) {
			    try {
					contentBinding = new JSONArray(json);
					contentBindings.put(question.getSerial(), contentBinding);
				} catch (JSONException e) {
					// keep an empty array
					AppLog.verbose("FeedbackViewGroup", e.getMessage());
				}
				
				// Any stored answer that has already been synchronised locks the form, which can
				// hide the submit button later.
				locked |= fda.isSynchronised();
			}
			
			FeedbackQuestion.QuestionType type = question.getType();
			if (type != null) {
				switch (type)
				{
				case YESNO:
					newItem = createYesNoItem(fda, question, contentBinding);
					break;
				case SINGLE:
					newItem = createSingleItem(fda, question, contentBinding);
					break;
				case MULTI:
					newItem = createMultiItem(fda, question, contentBinding);
					break;
                case EVENT_TYPE_LINK:
                    newItem = createEventLinkItem(fda, question, contentBinding);
                    break;
				case NUMBER:
					// NUMBER questions use the integer scale view or the plain scale view, chosen
					// by configuration.
					if (AppConfig.isFeedbackScaleRatingUsed()) {
						newItem = createRatingItem(fda, question, contentBinding);
					} else {
						newItem = createNumberItem(fda, question, contentBinding);
					}
					break;
				case SLIDER:
					newItem = createSliderItem(fda, question, contentBinding);
					break;
				case DESCRIPTION:
					newItem = createDescriptionItem(fda, question, contentBinding);
					break;
				case BUTTON:
					newItem = createButtonItem(fda, question, contentBinding);
					break;
				case DROPDOWN:
					newItem = createDropdownItem(fda, question, contentBinding);
					break;
				// Unknown types, and a null type, get no view but keep their FeedbackAnswer in
				// answers.
				default:
					break;
				}
			}	
			
			if (newItem != null) {
				itemViews.put(question.getSerial(), newItem);
			}
			// Called once per question even when no view was made; empty here, for subclasses to
			// override.
			onItemAdded(questionsLayout);
		}

		// link child questions to the questions they depend on
		for (FeedbackQuestion question : questionSet.getQuestions()) {
			// Runs after all views exist because a parent may come after its child in the list.
			if ( null != question && question.getParentSerial() > 0) {
				
				FeedbackHost parent = itemViews.get((long) question.getParentSerial());
				FeedbackHost child = itemViews.get(question.getSerial());
				if ( null != parent && null != child ) {
					// The parent's listener becomes the child's listener, so changes to the parent
					// answer are passed to the dependent question.
					parent.setFeedbackChangeListener(child.getFeedbackChangeListener());
					JSONArray content = contentBindings.get((long)question.getParentSerial());
					// Seeds the child with the parent's stored content, which is null when the
					// parent had none, using complete=false so nothing is submitted.
					child.getFeedbackChangeListener().onFeedbackChanged(false, content);
				}
			}
		}
		
		contentLayout.addView(questionsLayout, getChildLayoutParams());
	}

	private void resetLayout()
	{		
		// clear everything
		removeAllViews();
		
		// Removes every earlier child, including the legend added by addNoticeView, so a rebuild
		// starts from an empty root and content layout.
		LinearLayout rootLayout = new LinearLayout(getContext());
		rootLayout.setId(ResourceIds.rootLayoutId);
		addView(rootLayout);
		contentLayout = new LinearLayout(getContext());
		contentLayout.setId(ResourceIds.contentLayoutId);
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		addView(contentLayout);
	}

	private void addSubmitButton()
	{
		// A set without questions gets no button, so submitButton stays null.
		if (questionSet.getQuestions().size() <= 0)
			return;
		
		submitButton = new AzimovButton(activity, Typeface.DEFAULT_BOLD);
		submitButton.setBackgroundResource(ResIdsSecond.buttonBackground);
		submitButton.setTextColor(ContextCompat.getColor(getContext(), ResIdsFirst.buttonTextColor));
		submitButton.setTextSize(16.0f);
		// Hook for the button label; subclasses may override it.
		setSubmitButton(submitButton);
		
		LinearLayout.LayoutParams lp = getChildLayoutParams();
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		submitButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// Clears focus from a text field before hiding the keyboard, so its pending input
				// is committed first.
				for (int i = 0; i<questionsLayout.getChildCount(); i++) {
					View view = questionsLayout.findViewById(ResourceIds.editTextId);
					if (null != view) {
						view.clearFocus();
					}
				}
				
				AppUtil.hideKeyboard(activity, v.getWindowToken());
				
                // With multi-set validation, the collector re-checks all registered forms instead
                // of validating only this one.
                if (AppConfig.isFeedbackMultiSetValidationEnabled()) {
                    refreshCompletion();
                } else {
	                trySubmit(validateAll());
                }
			}
		});
		
		// The two-button row appears only when the stored state is exactly ["0"] and the
		// configuration allows it.
		if (answerState != null && answerState.equals("[\"0\"]") && AppConfig.isFeedbackDidNotAttendButtonEnabled()) {
			
			LinearLayout ll = new LinearLayout(activity);
			ll.setOrientation(HORIZONTAL);
			
			// Zero width with weight 1 gives the reset and submit buttons equal halves of the row.
			LinearLayout.LayoutParams wlp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
			wlp.weight = 1;
			
			resetButton = new AzimovButton(activity, Typeface.DEFAULT_BOLD);
			resetButton.setText(StringRes.stringReset);
			resetButton.setBackgroundResource(ResIdsSecond.buttonBackground);
			resetButton.setTextColor(ContextCompat.getColor(getContext(), ResIdsFirst.buttonTextColor));
			resetButton.setTextSize(16.0f);
			resetButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FeedbackAnswer answer = new FeedbackAnswer(eventId, eventType, targetId, -1L);
                    // Updated before submitAnswers so it picks the reset button to disable and
                    // skips the positive marker answer.
                    answerState = "[\"-1\"]";
					answer.setAnswerNegative();
					answer.save();
					submitAnswers();
                    EventBus.post(new FeedbackStore.FeedbackSql());
				}
			});
			
			ll.addView(resetButton, wlp);
			ll.addView(submitButton, wlp);
			
			contentLayout.addView(ll, lp);
		} else {
			contentLayout.addView(submitButton, lp);
		}
		
		// hide the submit button when locked and syncing is unavailable
		if (isLocked())
		{
		    // A locked form keeps its submit button only while the theme reports itself available.
		    boolean isCore = ProductCore.getInstance().getDefaultTheme().isAvailable();
		    if (!isCore) {
		        submitButton.setVisibility(View.GONE);
		    }
		}
	}

	public void refreshCompletion() {
	    answerStore.refreshCompletion(this);
	}
	
	protected void onItemAdded(ViewGroup group) {
	    
	}

	private void onConfirmedSubmit() {
	    
	    // Syncs straight away only when the theme can sync and a sync token already exists; the
	    // callback is null, so no result is shown.
	    boolean isCore = ProductCore.getInstance().getDefaultTheme().canSync();
	    if (!isCore) {
	        return;
	    }
	    
        if (AttendeeApi.getInstance().hasSyncToken()) {
            ProductCore.getInstance().getDefaultTheme().sync(null);
            EventBus.post(new FeedbackStore.UploadRequestOK());
        }
	}
	
	/**
	 * Checks run in order: validation, network, then login; only the last case, or a successful
	 * login, goes on to submitOrConfirm.
	 */
	public void trySubmit(boolean success) {
        if (!success) {
            // validation failed!
            SnackbarBuilder.make(this)
                    .message(SemanticStrings.getFeedbackRequiredAlertMessage())
                    .duration(MessageView.ToastDuration.SHORT)
                    .show();
        } else if (!ApiSigning.isNetworkAvailable()) {
            // stop here if there is no network available
            SnackbarBuilder.make(this)
                    .message(StringRes.stringNoNetwork)
                    .duration(MessageView.ToastDuration.SHORT)
                    .show();
        } else if (!AttendeeApi.getInstance().hasSyncToken()) {

            AttendeeApi.getInstance().ensureLogin(activity, new AttendeeApi.SyncCallback()
            {

                public void onFailure()
                {
                }

                public void onNoResult()
                {
                }

                // Any success callback continues, whatever its flag; failure and no-result leave
                // the form unchanged.
                public void onSuccess(boolean success)
                {
                    AppUtil.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
		                    submitOrConfirm();
						}
                    });
                }

            });
        } else {
            submitOrConfirm();
        }
	}
	
	private void submitOrConfirm() {
	   
	   // When the theme reports cancelled, the user must confirm in a dialog before answers are
	   // sent.
	   boolean confirm = ProductCore.getInstance().getDefaultTheme().isCancelled();
        
        if (confirm) {
            showConfirmDialog();
        } else {
            submitAnswers();
        }
	}
	
	protected boolean isLocked() {
	    return locked;
	}
	
	/**
	 * Runs only while loaded is false, so repeated calls do nothing until submitAnswers clears the
	 * flag for a rebuild.
	 */
	public void loadFeedback(String id, String type, int targetId) {
		if (!this.loaded) {
			this.eventId = id;
			this.eventType = type;
			// Read before buildQuestions so addSubmitButton can decide on the reset row.
			this.answerState = FeedbackStore.getAnswer(eventId, eventType);
			this.targetId = targetId;
			
			this.questionSet = new FeedbackSet(targetId);
			buildQuestions();
			
			boolean hasNotice = false;
			// The legend is skipped only when the form is locked and the theme is busy; otherwise
			// it shows if any question is required.
			if (!locked || !ProductCore.getInstance().getDefaultTheme().isBusy()) { 
                for (FeedbackQuestion question : questionSet.getQuestions()) {
                    if (question.isRequired()) {
                        hasNotice |= true;
                        break;
                    }
                }
			}
			if (hasNotice) {
                addNoticeView();
            }
			
			if (shouldShowSubmit()) {
				addSubmitButton();
			}
			
			this.loaded = true;
		}
	}
	
	/**
	 * The only setter of event; calling loadFeedback directly leaves it null, so the slider and
	 * event-link items get no Event.
	 */
	public void loadEvent(DataObject event, int targetId2)
	{
		this.event = event;
		loadFeedback(Long.toString(event.getSerial()), event.getExtensionTableName(), targetId2);
	}

	protected boolean shouldShowSubmit() {
	    
		boolean isCore = ProductCore.getInstance().getDefaultTheme().canSync();
	    // Example: the theme can sync, there is no description question and the config flag is
	    // off, so no button is shown and answers go out through onFeedbackChanged; hide_submit_btn
	    // non-zero always hides it.
	    return ((!isCore) || questionSet.hasDescriptionQuestion() || AppConfig.isFeedbackSubmitButtonShown()) && (null == config || config.optInt("hide_submit_btn", 0) == 0);
	}

	public boolean validateAll() {
	    return validateItems(itemViews);
	}
	
	/**
	 * Returns true for an empty map; every item that is submitted but not answered fails and is
	 * marked submitted again.
	 */
	private boolean validateItems(Map<Long, FeedbackHost> items) {
	    boolean validated = true;
	    
	    for (FeedbackHost item : items.values()) {
	        if (item.isSubmitted() && !item.isAnswered()) {
	            validated = false;
                item.setSubmitted(true);
	        }
	    }
	    
	    return validated;
	}

	private void showConfirmDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(StringRes.stringConfirmTitle);
		builder.setMessage(StringRes.stringConfirmMessage);
		// A null listener means Cancel just closes the dialog without submitting.
		builder.setNegativeButton(StringRes.stringCancel, null);
		builder.setPositiveButton(StringRes.stringConfirm, new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				submitAnswers();
			}
		});
		builder.create().show();
	}

    protected void setSubmitButton( final Button submitButton) {
	    
        submitButton.setText(getResources().getString(StringRes.stringSubmit));
	}
	
	/**
	 * When answerState is null or ["0"], a positive answer with target -1 and serial -1L is saved
	 * first. The reset button, when present, is used for ["-1"] and submit otherwise; it stays disabled until the
	 * sync callback runs.
	 */
	private void submitAnswers()
	{
		if (answerState == null || answerState.equals("[\"0\"]"))
		{
			FeedbackAnswer answer = new FeedbackAnswer(eventId, eventType, -1, -1L);
			answer.setAnswerPositive();
			answer.save();
			
            EventBus.post(new FeedbackStore.FeedbackSql());
		}
		
        // The button disabled during sync is the one that started it: reset after a reset click,
        // submit otherwise.
        Button button = null;
        
		if (answerState != null && answerState.equals("[\"-1\"]") && resetButton != null) {
		    button = resetButton;
		} else {
		    button = submitButton;
		}
		
		button.setEnabled(false);
		button.setText(StringRes.stringSubmitting);
		
	    // Tracking sends the event object, which is null when the form was loaded through
	    // loadFeedback.
	    if (AppConfig.isActionsFeedbackActionEnabled()) {
	        GameApi.getInstance().postWithSerial(TrackingEvent.ADD_FEEDBACK, event);
	    }
	    
	    final FeedbackSync sync = ProductCore.getInstance().getDefaultTheme();
	    
	    // In multi-set mode, answers from every form the collector knows are sent in one sync.
	    if (AppConfig.isFeedbackMultiSetValidationEnabled()) {
	        answers = answerStore.collectAnswers();
	    }
	    // The sync object is primed with eventId, targetId and the answer list before sync is
	    // started.
	    sync.onError(eventId);
	    sync.onRetryDelay(this.targetId);
	    sync.setListeners(answers);
        sync.setSyncing(false);
        
		sync.sync(new BooleanCallback()
		{
			@Override
			public void onResult(final Boolean success)
			{
				// The callback may run off the main thread, so both branches post their UI work.
				if (success)
				{
				    AppUtil.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							// Uses submitted_confirmation_text from the config when it is
							// non-empty, otherwise the default success text.
							String message = null;
	                        if (config != null) {
	                            message = config.optString("submitted_confirmation_text");
	                        }
	                        if (TextUtils.isEmpty(message)) {
	                            message = SemanticStrings.getFeedbackSubmitSuccessBody();
	                        }
	                        
	                        MessageView messageView = SnackbarBuilder.make(MeetingObject.this);
                            // When make gives null, a snackbar not tied to this view is created
                            // instead.
                            if (messageView == null) {
                                messageView = SnackbarBuilder.create();
                            }
	                        messageView.message(message).duration(MessageView.ToastDuration.SHORT).show();
	                         
	                        // A finishing activity gets the snackbar but no view changes.
	                        if (activity != null && !activity.isFinishing()) {
	                        
	                            // When the theme is not available after success, the form is
	                            // rebuilt from stored state, which can show the already-submitted
	                            // notice or lock it.
	                            if (!sync.isAvailable()) {
	                                submitButton.setVisibility(View.GONE);
	                                questionsLayout.setVisibility(GONE);
	                            
	                                resetLayout();
	                           
	                                // Clearing loaded and answers lets loadFeedback run again
	                                // without duplicate answers.
	                                loaded = false;
	                                answers = new ArrayList<FeedbackAnswer>();
	                                loadFeedback(Long.toString(event.getSerial()), event.getExtensionTableName(), targetId);    
	                            } else {
	                                submitButton.setEnabled(true);
	                                submitButton.setText(StringRes.stringSubmit);
	                            }
	                        
	                            if (resetButton != null) {
	                                resetButton.setVisibility(GONE);
	                            }
	                        }
	                        
	                        // Posted even when the activity is finishing.
	                        EventBus.post(new FeedbackSync.SyncRequest());

						}
					});
					
				}
				else
				{
					AppUtil.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
		                    // The error snackbar is skipped while the theme still reports syncing.
		                    boolean isCore = ProductCore.getInstance().getDefaultTheme().isSyncing();
		                    if (!isCore) {
		                        String message = SemanticStrings.getFeedbackFavsSyncErrorMessage();
		                        MessageView messageView = SnackbarBuilder.make(MeetingObject.this);
		                        if (messageView == null) {
		                            messageView = SnackbarBuilder.create();
		                        }
		                        messageView.message(message).duration(MessageView.ToastDuration.SHORT).show();
		                    }
		                    
                            if (activity == null || activity.isFinishing()) {
                                return;
                            }
                            
                            // Restores the label and enabled state of whichever button
                            // submitAnswers disabled.
                            Button button = null;
                            if (answerState != null && answerState.equals("[\"-1\"]") && resetButton != null) {
                                button = resetButton;
                                button.setText(StringRes.stringReset);
                            } else {
                                button = submitButton;
                                button.setText(StringRes.stringSubmit);
                            }
                            
		                    // enable the buttons again
		                    button.setEnabled(true);

						}
					});
					
				}
				
				
			}
			
		});
	}
	
	/**
	 * Each builder binds the answer and its stored content, makes this view the item's listener
	 * and adds it to questionsLayout.
	 */
	private FeedbackHost createDropdownItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray content)
    {
        ChoiceSpinnerView sv = new ChoiceSpinnerView(getContext());
        sv.bind(question, answer, content);
        sv.setFeedbackChangeListener(MeetingObject.this);
        questionsLayout.addView(sv, getChildLayoutParams());
        return sv;
    }
	
	/**
	 * An Event is passed to the slider only when the loaded event is one.
	 */
	private FeedbackHost createSliderItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray content) {
		
		SliderView sv = new SliderView(activity);
		
		if (event instanceof Event)
		{
			Event e = (Event) event;
			sv.setEvent(e);
		}
		
		sv.bind(question, answer, content);
        sv.setFeedbackChangeListener(MeetingObject.this);
        questionsLayout.addView(sv, getChildLayoutParams());	
        return sv;
	}

	/**
	 * The listener is set before bind here, and the view is added without the shared margins.
	 */
	private FeedbackHost createDescriptionItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray content) {
		
		TextInputView ti = new TextInputView(activity);
		ti.setFeedbackChangeListener(MeetingObject.this);
		ti.bind(question, answer, content);
		questionsLayout.addView(ti);
		return ti;
	}

    private FeedbackHost createRatingItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray content)
	{
		IntScaleRatingFeedbackView ibv = new IntScaleRatingFeedbackView(activity);
		ibv.bind(question, answer, content);
		ibv.setFeedbackChangeListener(MeetingObject.this);
		questionsLayout.addView(ibv, getChildLayoutParams());
		return ibv;
	}
	
	private FeedbackHost createNumberItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray content)
	{
		ScaleRatingFeedbackView ibv = new ScaleRatingFeedbackView(activity);
		ibv.bind(question, answer, content);
		ibv.setFeedbackChangeListener(MeetingObject.this);
		questionsLayout.addView(ibv, getChildLayoutParams());
		return ibv;
	}
	
	private FeedbackHost createButtonItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray content)
    {
        SubmittedInfoView ibv = new SubmittedInfoView(activity);
        ibv.bind(question, answer, content);
        ibv.setFeedbackChangeListener(MeetingObject.this);
        // Added with full width but without the 8dp side margins the other items get.
        questionsLayout.addView(ibv, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return ibv;
    }

    private FeedbackHost createMultiItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray content)
	{
		MultiChoiceFeedbackView mv = new MultiChoiceFeedbackView(activity);
		mv.bind(question, answer, content);
		mv.setFeedbackChangeListener(MeetingObject.this);
		questionsLayout.addView(mv, getChildLayoutParams());
		return mv;
	}
	
	private FeedbackHost createEventLinkItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray content) {
	    
	    // The cursor is loaded synchronously on the calling thread.
	    Cursor _cursor = null;
	    if (event instanceof Event) {
	        _cursor = ((Event) event).getCursor(getContext()).loadInBackground();
	    }
	    
	    final Cursor cursor = _cursor;
	    
	    // A null or empty cursor gives no view, so the question is left out of itemViews; an empty
	    // cursor is closed here first.
	    if ( null == cursor || cursor.getCount() == 0 ) {
	        if (null != cursor) {
	            cursor.close();
	        }
	        return null;
	    }
	    
	    IndexRatingFeedbackView ev = new IndexRatingFeedbackView(activity);
	    // The view takes the open cursor from here on.
	    ev.setCursor(cursor);
        ev.bind(question, answer, content);
        ev.setFeedbackChangeListener(MeetingObject.this);
        questionsLayout.addView(ev, getChildLayoutParams());
        return ev;
	}

	private FeedbackHost createSingleItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray content)
	{
		ChoiceFeedbackView sv = new ChoiceFeedbackView(activity);
		sv.bind(question, answer, content);
		sv.setFeedbackChangeListener(MeetingObject.this);
		questionsLayout.addView(sv, getChildLayoutParams());
		return sv;
	}
	
	private FeedbackHost createYesNoItem(FeedbackAnswer answer, FeedbackQuestion question, JSONArray content)
	{
		YesNoQuestionView yv = new YesNoQuestionView(activity);
		yv.bind(question, answer, content);
		yv.setFeedbackChangeListener(MeetingObject.this);
		questionsLayout.addView(yv, getChildLayoutParams());
		return yv;
	}
	
	private void addNoticeView()
	{
		if (AppConfig.isFeedbackRequiredLegendShown()) {
            TextView textView = new AzimovTextView(activity);
            textView.setText(SemanticStrings.getFeedbackRequiredLegend());
            textView.setPadding(AppUtil.dpToPx(5), 0, 0, 0);
            // Added to this view after contentLayout, so the legend sits below the questions and
            // the submit button.
            addView(textView, getChildLayoutParams());
		}
	}

	protected LinearLayout.LayoutParams getChildLayoutParams()
	{
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		int margin = AppUtil.dpToPx(8);
		// The margins start at 0, so the result is 8dp on the left and right and none on the top
		// and bottom.
		params.setMargins(params.leftMargin + margin, params.topMargin, params.rightMargin + margin, params.bottomMargin);
		return params;
	}

	@Override
	public void onFeedbackChanged(boolean complete, JSONArray content)
	{
		// Only completed changes act; the content argument is not used here.
		if (complete) {
			
			if (AttendeeApi.getInstance().hasSyncToken()) {
				onConfirmedSubmit();
			} else if (!confirmPending) {
				
				// Set before the login prompt so further completions during login don't open
				// another prompt.
				confirmPending = true;
				
			    AttendeeApi.getInstance().ensureLogin(activity, new AttendeeApi.SyncCallback()
		        {

		            public void onFailure()
		            {
		            }

		            public void onNoResult()
		            {
		            }

		            public void onSuccess(boolean success)
		            {
		            	onConfirmedSubmit();
		            }

		        });
			}
		}

	}
	
	/**
	 * Returns the field itself, so callers see later changes to it.
	 */
	public ArrayList<FeedbackAnswer> getAnswers() {
	    return answers;
	}

}
