/*
 * Produces email and SMS texts for a model from string templates looked up by key. The key suffix
 * comes from the model's type name. lookupTemplate fills the template from the model, expands
 * {:key:} sub-templates and strips links that still hold a placeholder, and returns "" when the
 * key has no template.
 */
package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import app.res2.ClassNameHelper;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NotificationTemplate {
  private final String semanticsSuffix;
  private final Context context;
  private final DataObject model;

  public NotificationTemplate(Context context, DataObject model) {

    this.context = context;
    this.model = model;

    // The type event_type uses the suffix index; every other type uses its lowercased name.
    if (model.getTypeName().equals("event_type")) {
      this.semanticsSuffix = "index";
    }
    else {
      this.semanticsSuffix = model.getTypeName().toLowerCase();
    }
  }

  private String lookupTemplate(String key) {
    String template = ClassNameHelper.getString(key);
    if (template == null) {
      return "";
    }

    String message = model.parseTemplate(context, template, null, false);

    message = expandPlaceholders(message);

    Pattern hasPlaceHolder = Pattern.compile("http.*\\{:(\\w+\\.?\\w*):\\}");
    Matcher matcher = hasPlaceHolder.matcher(message);

    while (matcher.find()) {
      String matched = matcher.group();
      message = message.replace(matched, "");
    }

    return message;
  }

  public static String expandPlaceholders(String message) {

    if (message == null) {
      return "";
    }

    // replace sub-templates
    Pattern pattern = Pattern.compile("\\{:([\\w]+):\\}");
    Matcher matcher = pattern.matcher(message);

    // The matcher scans the text as it was before any replacement, so inserted sub-templates are
    // not expanded again. A key with no non-empty string stays as written, and replace swaps every
    // copy of a placeholder.
    while (matcher.find()) {
      String matched = matcher.group();
      String key = matched.replace("{:", "").replace(":}", "");
      String subTemplate = ClassNameHelper.getString(key);

      if (TextUtils.isEmpty(subTemplate)) {
        continue;
      }

      message = message.replace(matched, subTemplate);
    }

    return message;
  }

  public String getEmailBody() {
    // A type named Speaker, for example, gives the key SEMANTICS_detail_speaker_email_msg_body.
    return lookupTemplate("SEMANTICS_detail_" + this.semanticsSuffix + "_email_msg_body");
  }

  public String getEmailSubject() {
    return lookupTemplate("SEMANTICS_detail_" + this.semanticsSuffix + "_email_msg_subject");
  }

  public String getSmsBody() {
    return lookupTemplate("SEMANTICS_detail_" + this.semanticsSuffix + "_sms_msg_body");
  }

}
