/*
 * Holds one message for display, with its likes, attachments and counters. The constructor takes
 * the server's like list and count and adjusts them for the current attendee from LikeCache: a
 * pending local unlike removes the attendee's own entry, and a pending like adds it. setLiked
 * later toggles the same entry and count in memory, and addAttachment keeps commentCount in step
 * with the attachments.
 */
package com.selbero.azimov.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import app.ui.details.DateInfo;
import app.events.PictureInfo;
import app.sync.AttendeeApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Message2 implements DateInfo {

  /**
   * Equality and hash use attendeeId only, so contains and remove find the current attendee's
   * entry whatever its userName.
   */
  public static class AttendeeLike implements Parcelable {

    public static final Creator<AttendeeLike> CREATOR = new Creator<AttendeeLike>() {
      @Override
      public AttendeeLike createFromParcel(Parcel in) {
        return new AttendeeLike(in);
      }

      @Override
      public AttendeeLike[] newArray(int size) {
        return new AttendeeLike[size];
      }
    };
    /**
     * Not written to the parcel, so a copy read back from a parcel always has true.
     */
    public boolean shouldSync = true;
    public String  userName;

    public long    attendeeId;

    public AttendeeLike() {}

    @Override
    public boolean equals(Object o) {
      return o instanceof AttendeeLike && ((AttendeeLike) o).attendeeId == attendeeId;
    }

    @Override
    public int hashCode() {
      return Long.valueOf(attendeeId).hashCode();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(userName);
      dest.writeLong(attendeeId);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them.
     */
    protected AttendeeLike(Parcel in) {
      userName   = in.readString();
      attendeeId = in.readLong();
    }
  };

  private final String        messageUuid;

  private final String        messageName;

  private Attendee            category;

  private Date                date;

  private PictureInfo         avatar;

  private PictureInfo         thumbnail;

  private String              body;

  private final List<AttendeeLike>   likes;

  private final List<ScheduleItem>       attachments;

  private boolean             notLiked     = false;

  private boolean             highlighted;

  private int                 likeCount;

  private int                 commentCount;

  private final List<String>         tags;

  private final boolean       flagged;

  private String              link;

  public Message2(String messageUid, String messageName, Attendee cat, Date date, int likeCount, int commentsNum,
      PictureInfo avatar, PictureInfo thumbnail, String messageActual, List<AttendeeLike> remotelikes,
      List<ScheduleItem> attachments, boolean highlighted, List<String> tags, boolean flagged,
      String link) {
    this.messageUuid = messageUid;
    this.messageName = messageName;
    this.category    = cat;
    this.date        = date;
    this.avatar      = avatar;
    this.thumbnail   = thumbnail;
    // Null or empty text becomes "", so getFirstLabel never returns null.
    this.body        = TextUtils.isEmpty(messageActual) ? "" : messageActual;

    // Null lists become empty ArrayLists so that later add and remove calls have a list to change.
    if (remotelikes == null) {
      remotelikes = new ArrayList<AttendeeLike>();
    }

    if (attachments == null) {
      attachments = new ArrayList<ScheduleItem>();
    }

    this.likes       = remotelikes;
    this.attachments =  attachments;
    this.highlighted = highlighted;
    this.likeCount   = likeCount;
    this.commentCount = commentsNum;
    this.tags         = tags;
    this.flagged      = flagged;
    this.link         = link;

    // True when LikeCache holds no like record for this message.
    notLiked          = !LikeCache.getInstance().hasLikeRecord(messageUid);
    AttendeeLike like = new AttendeeLike();

    DataObject attendee = AttendeeApi.getInstance().getAttendee();
    if (attendee != null) {
      like.attendeeId = attendee.getSerial();
      like.userName   = attendee.name();

      // The list and count change only while a local change is waiting to sync. Example: a server
      // count of 5 that lists the attendee, plus a pending unlike, gives 4 without the entry; a
      // count of 5 without the attendee, plus a pending like, gives 6 with it. The count never
      // drops below 0 here.
      if (LikeCache.getInstance().isLiked(messageUid)) {
        if (notLiked) {
          if(this.likes.remove(like)) {
            if(this.likeCount > 0){
              this.likeCount--;
            }
          }
        } else {
          if(!this.likes.contains(like)) {
            this.likes.add(like);
            this.likeCount++;
          }
        }
      }
    }
  }

  @Override
  public String getFirstLabel() {
    return body;
  }

  @Override
  public String getSecondLabel() {
    return messageUuid;
  }

  @Override
  public Date getDate() {
    return date;
  }

  /**
   * Each attachment counts as one comment.
   */
  public void addAttachment(ScheduleItem attachment) {
    attachments.add(attachment);
    commentCount++;
  }

  /**
   * category must be non-null here and in the other category getters.
   */
  public long getCategoryId() {
    return category.getSerial();
  }

  public String getCategoryImage() {
    return category.getPrimaryText();
  }

  public String getCategoryName() {
    return category.name();
  }

  /**
   * Returns null for any index out of range, negative ones included.
   */
  public ScheduleItem getAttachment(int index) {
    if (attachments.size() > index && index >= 0) {
      return attachments.get(index);
    }
    return null;
  }

  public int getCommentCount() {
    return commentCount;
  }

  public List<String> getTags() {
    return tags;
  }

  public String getLink() {
    return link;
  }

  public PictureInfo getThumbnail() {
    return thumbnail;
  }

  public int getLikeCount() {
    return likeCount;
  }

  public List<AttendeeLike> getLikes() {
    return likes;
  }

  public int getAttachmentCount() {
    return attachments.size();
  }

  public String getMessageName() {
    return messageName;
  }

  public PictureInfo getAvatar() {
    return avatar;
  }

  public boolean isHighlighted() {
    return highlighted;
  }

  public boolean isCategoryEnabled() {
    return category.hasSerial();
  }

  public boolean isNotLiked() {
    return notLiked;
  }

  public boolean isFlagged() {
    return flagged;
  }

  public void setThumbnail(PictureInfo thumbnail) {
    this.thumbnail = thumbnail;
  }

  public void setAvatar(PictureInfo avatar) {
    this.avatar = avatar;
  }

  /**
   * Does nothing when there is no current attendee. Only a real change of state touches the list
   * and count: liking while notLiked adds the entry and 1, and unliking while liked removes it and
   * subtracts 1. It does not write to LikeCache.
   */
  public void setLiked(boolean like) {
    AttendeeLike attendeeLike = new AttendeeLike();
    DataObject   attendee     = AttendeeApi.getInstance().getAttendee();
    if (attendee != null) {
      attendeeLike.attendeeId = attendee.getSerial();
      attendeeLike.userName   = attendee.name();

      if (like && notLiked) {
        likes.add(attendeeLike);
        likeCount++;
      } else if (!like && !notLiked) {
        likes.remove(attendeeLike);
        likeCount--;
      }

      notLiked = !like;

    }
  }

  public String getUuid() {
    return messageUuid;
  }
}
