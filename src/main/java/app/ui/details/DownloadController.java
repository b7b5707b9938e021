package app.ui.details;

/**
 * Downloads the event's data for the host activity, showing its progress through
 * {@link TitleListener}.
 */
public interface DownloadController extends StateRestorer, TitleListener {
}
