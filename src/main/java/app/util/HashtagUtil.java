/*
 * Turns a message's tags into clickable spans that open a tag-filtered screen, and pulls #words
 * out of plain text. It also builds per-user preference keys to check the last seen social
 * message, and loads a message's avatar into an ImageView.
 */
package app.util;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;

import app.events.Nav;
import app.events.PictureInfo;
import app.res2.DrawableRes;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.PreferencesStore;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HashtagUtil {
    public static SpannableString linkHashtags(Message2 message) {
        String messageText = message.getFirstLabel();
        if (messageText == null) {
            messageText = "";
        }
        // The extra space makes sure charAt(end) exists when a tag ends the text. For example, "hi
        // #foo" becomes "hi #foo ", where "foo" starts at 3, end is 7, and charAt(7) is the space.
        messageText += " ";
        SpannableString spannableString = new SpannableString(messageText);

        // Matching runs on lower-cased text, so tagText is lower case. Span offsets are reused on
        // the original string.
        final String lcMessage = messageText.toLowerCase();

        List<String> hashtags = message.getTags();
        for (int i = 0; i < hashtags.size(); i++) {
            final String hashtag =  hashtags.get(i);
            // A tag may also match after other characters, since only its end is checked for a boundary.
            int start = lcMessage.indexOf("#"+hashtag);
            while (start >= 0) {
                final int index = start + 1;
                final int end = index + hashtag.length();
                final String tagText = lcMessage.substring(index, end);
                // A span is set only when the next character ends the tag. For example, tag "foo"
                // inside "#food " stops at 'd', a letter, so no span is set.
                if (isHashtagBoundary(lcMessage.charAt(end))) spannableString.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        // A click posts navigation to "/psn", filtered by the tag and titled with
                        // the tag prefixed by '#'.
                        Nav n = new Nav("/psn");
                        n.setSomeFilters(tagText);
                        n.setTitle("#"+tagText);
                        ReplaceInfoUtil.post(n);
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                    }
                }, start, end, 0);
                // Searching again from end finds later occurrences of the same tag.
                start = lcMessage.indexOf("#"+hashtag, end);
            }
        }
        return spannableString;
    }

    public static List<String> extractHashtags(String text) {
        List<String> tags = new ArrayList<>();
        // \w matches ASCII letters, digits and underscore. For example, "a #x_1 #y" gives ["x_1",
        // "y"], and duplicates are kept in order.
        Pattern pattern = Pattern.compile("#(\\w+)");
        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            tags.add(matcher.group(1));
        }
        return tags;
    }

    public static boolean isHashtagBoundary(char ch) {
        // Letters, digits and underscore continue a tag; any other character ends it.
        return !Character.isLetterOrDigit(ch) && ch != '_';
    }

    public static String userSuffix(String uuid) {
        // A null or empty uuid gives an unsuffixed key shared by users without an id.
        if (TextUtils.isEmpty(uuid)) {
            return "";
        }
        return "_" + uuid;
    }

    public static String lastSocialMessageKey(String uuid) {
        return "last_social_message_id" + userSuffix(uuid);
    }

    public static boolean isLastSocialMessage(String uuid, String messageId) {
        String prefKey = lastSocialMessageKey(uuid);
        String lastMessageId = PreferencesStore.getDefaultPreferences().getString(prefKey, "");
        // The stored default is "", so a null messageId never matches that default.
        return TextUtils.equals(messageId, lastMessageId);
    }

    public static void bindAvatar(Message2 message, ImageView avatarView) {
        PictureInfo avatar = message.getAvatar();
        String avatarLink = message.getLink();

        // A picture takes priority and is drawn circular with a placeholder. A bare link is loaded
        // without either, and with neither, the old image is cleared.
        if (avatar != null) {
            ImageLoader.ImageRequest.load(avatarView, avatar.getUrl())
                    .placeholder(DrawableRes.avatarPlaceholder)
                    .circular(true)
                    .load();
            return;
        }
        if (!TextUtils.isEmpty(avatarLink)) {
            ImageLoader.ImageRequest.load(avatarView, avatarLink)
                    .load();
        } else {
            avatarView.setImageDrawable(null);
        }
    }
}
