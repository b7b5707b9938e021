package com.selbero.azimov.view;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.BulletSpan;
import android.text.style.LeadingMarginSpan;

import app.util.AppLog;

import java.util.Stack;

import org.xml.sax.XMLReader;

/**
 * Custom tag handler for rendering list items with bullets
 *
 */
public class ListTagHandler implements Html.TagHandler {

    /**
     * Only used to read the leading margin of a bullet at width 10. It is never attached to text.
     */
    private static final BulletSpan bulletSpan = new BulletSpan(10);

    Stack<String> tagStack = new Stack<>();
    Stack<Integer> listCounters = new Stack<>();

    /**
     * Utility function to replace the last marker span of the given class with the given spans
     *
     * @param text       the text to apply the spans to
     * @param markerKind the kind of marker
     * @param objects    the objects to use
     */
    private static void applySpan(
        final Editable text,
        final Class<?> markerKind,
        final Object... objects) {
        final int len = text.length();
        // If no marker exists, obj is null, and getSpanStart returns -1 for it.
        final Object obj = findLastSpan(text, markerKind);
        final int where = text.getSpanStart(obj);

        text.removeSpan(obj);

        // A zero-length item gets no spans. The marker is still removed.
        if (where != len) {
            for (Object o : objects) {
                text.setSpan(o, where, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Utility to find the last span in the html based on the object kind
     *
     * @param text       the text to look at
     * @param markerKind the class kind to use
     *
     * @return the object to use
     */
    private static Object findLastSpan(final Spanned text, final Class<?> markerKind) {
        final Object[] objs = text.getSpans(0, text.length(), markerKind);

        if (objs.length == 0) {
            return null;
        }
        else {
            return objs[objs.length - 1];
        }
    }

    /**
     * Append the given object to the text
     *
     * @param text the text to append to
     * @param kind the kind of object to append
     */
    private static void appendMarker(final Editable text, final Object kind) {
        final int len = text.length();
        // A zero-width mark records where the item starts, and applySpan later spans from that
        // start to the end of the item.
        text.setSpan(kind, len, len, Spanned.SPAN_MARK_MARK);
    }

    @Override
    public void handleTag(
        final boolean opening,
        final String tag,
        final Editable output,
        final XMLReader xmlReader) {
        if (tag.equalsIgnoreCase("ul")) {
            if (opening) {
                tagStack.push(tag);
            }
            else {
                tagStack.pop();
            }
        }
        else if (tag.equalsIgnoreCase("ol")) {
            if (opening) {
                tagStack.push(tag);
                listCounters.push(1);
            }
            else {
                tagStack.pop();
                listCounters.pop();
            }
        }
        else if (tag.equalsIgnoreCase("li")) {
            if (opening) {
                // Each item starts on a new line so its paragraph spans apply only to it.
                if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                    output.append("\n");
                }
                final String parentTag = tagStack.peek();

                if (parentTag.equalsIgnoreCase("ol")) {
                    appendMarker(output, new OrderedListMarker());

                    // The number is plain text at the item start. The top counter is then bumped
                    // for the next sibling.
                    output.append(listCounters.peek().toString()).append(". ");
                    listCounters.push(listCounters.pop() + 1);
                }
                else if (parentTag.equalsIgnoreCase("ul")) {
                    appendMarker(output, new UnorderedListMarker());
                }
            }
            else {
                if (tagStack.peek().equalsIgnoreCase("ul")) {
                    if (output.length() > 0 && output.charAt(output.length() - 1) != '\n') {
                        output.append("\n");
                    }

                    // Nested BulletSpans increases distance between BULLET_SPAN and text, so we must prevent it.
                    int bulletMargin = 10;
                    if (tagStack.size() > 1) {
                        bulletMargin = 10 - bulletSpan.getLeadingMargin(true);
                        if (tagStack.size() > 2) {
                            // This gets more complicated when we add a LeadingMarginSpan into the same line:
                            // we have also counter it's effect to BulletSpan
                            bulletMargin -= (tagStack.size() - 2) * 20;
                        }
                    }
                    applySpan(output,
                        UnorderedListMarker.class,
                        new LeadingMarginSpan.Standard((tagStack.size() - 1) * 20),
                        new BulletSpan(bulletMargin));
                }
                else if (tagStack.peek().equalsIgnoreCase("ol")) {
                    if (output.charAt(output.length() - 1) != '\n') {
                        output.append("\n");
                    }

                    int numberMargin = ((tagStack.size() - 1) * 20);
                    if (tagStack.size() > 2) {
                        // Counter the margin added for the deeper nesting levels
                        numberMargin -= (tagStack.size() - 2) * 20;
                    }
                    applySpan(output,
                        OrderedListMarker.class,
                        new LeadingMarginSpan.Standard(numberMargin));
                }
            }
        }
        else if (opening) {
            AppLog.verbose("TagHandler", "Found an unsupported tag " + tag);
        }
    }

    /**
     * Marker for ordered lists
     */
    private static class OrderedListMarker {
    }

    /**
     * Marker for unordered lists
     */
    private static class UnorderedListMarker {
    }
}
