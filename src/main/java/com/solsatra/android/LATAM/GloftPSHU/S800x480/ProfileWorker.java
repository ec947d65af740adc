/*
 * Runs one ProfileManager operation on its own thread, chosen by the static opCode that startTask
 * sets just before start, with operands from args. The result goes to ProfileManager.status, and
 * only after that are busy cleared and resultReady set for takeResult. Network waits inside the
 * operations block this thread, not the caller.
 */
package com.solsatra.android.LATAM.GloftPSHU.S800x480;

final class ProfileWorker extends Thread {
	private Object[] args;
	private final ProfileManager owner;

	ProfileWorker(ProfileManager owner, Object[] args) {
		this.owner = owner;
		this.args = args;
	}

	@Override
	public final void run() {
		// Codes 4 to 6 cast args[1] to JsonObject and args[2] to String; a code outside 0 to 6
		// leaves status unchanged.
		switch (ProfileManager.opCode) {
		case 0:
			String id = (String) this.args[1];
			int i;
			// An existing login returns 0 without contacting the server; being offline gives -21
			// before any state changes.
			if (this.owner.loggedIn)
				i = 0;
			else if (!NetworkClient.isOnline()) {
				i = -21;
			} else {
				this.owner.encodedProfile = "";
				this.owner.profileId = id;
				// sample profile defining the accepted fields and their types
				JsonObject profile = new JsonObject();
				profile.put("credential", "gllive:myuser");
				profile.put("created",
						"2012-01-10 13:37:17Z");
				profile.put("modified",
						"2012-01-10 13:37:17Z");
				profile.put("last_session",
						"2012-01-10 13:37:17Z");
				profile.putInt("total_spent", 123);
				profile.put("total_spent_currency", "eur");
				profile.put("last_purchase",
						"2012-01-10 13:37:17Z");
				profile.put("adid", "fsdfsfd");
				profile.put("operation", "fasdfsdf");
				JsonObject device = new JsonObject();
				JsonObject[] devices = { device };
				device.put("id", "id");
				device.put("model", "Samsung_GT-I9000");
				device.put("carrier",
						"WIFI Country Operation");
				JsonObject iosStore = new JsonObject();
				iosStore.put("name", "ios");
				iosStore.put("currency", "usd");
				JsonObject cardStore = new JsonObject();
				cardStore
						.put("name", "creditcard");
				cardStore.put("currency", "pes");
				device.put("valid_stores",
						new JsonObject[] { iosStore,
								cardStore });
				device.put("download_code",
						"12312313");
				profile.put("devices",
						devices);
				profile.putInt("level", 3);
				profile.putInt("xp", 1000);
				profile.putInt("total_playtime", 144);
				profile.put("country", "ca");
				profile.put("language", "fr");
				JsonObject inventory = new JsonObject();
				inventory.putInt("cash", 123);
				inventory.putInt("coins", 123);
				profile.put("inventory",
						inventory);
				// Only the keys and value classes of this sample matter, as they are what
				// filterFields and updateProfile accept; profileId must already be set when
				// refreshProfile sends it.
				this.owner.encodedTemplate = this.owner.encodeProfile(profile);
				i = this.owner.refreshProfile();
				if (i == 0) {
					// loggedIn becomes true only after the first refresh succeeds, so a failed
					// login leaves the other operations returning -28.
					this.owner.loggedIn = true;
					SessionManager.notifyLogin();
				}
			}
			ProfileManager.status = i;
			break;
		case 1:
			// Like the other operations, a refresh needs the profile logged in (setup): -28 before.
			ProfileManager.status = this.owner.loggedIn ? this.owner.refreshProfile() : -28;
			break;
		case 2:
			ProfileManager.status = this.owner.deleteProfileFields();
			break;
		case 3:
			ProfileManager.status = this.owner.deleteProfile();
			break;
		case 4:
			ProfileManager.status = this.owner.updateProfile(
					(JsonObject) this.args[1],
					(String) this.args[2]);
			break;
		case 5:
			ProfileManager.status = this.owner.mergeProfile(
					(JsonObject) this.args[1],
					(String) this.args[2]);
			break;
		case 6:
			ProfileManager.status = this.owner.setProfileField(
					(JsonObject) this.args[1],
					(String) this.args[2]);
			break;
		}
		ProfileManager.busy = false;
		ProfileManager.resultReady = true;
		GLLib.debugLog("oss: thread ended");
	}
}
