package app.progress;

/** Posted when the user asks for the download in progress to be shown again. */
public class ProgressEvent {
}
