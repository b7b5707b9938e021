/*
 * Takes a RegistrationStatus in its constructor and keeps nothing from it.
 */
package app.sync;

public class SyncConfig {
	public SyncConfig(RegistrationStatus status) {

	}

}
