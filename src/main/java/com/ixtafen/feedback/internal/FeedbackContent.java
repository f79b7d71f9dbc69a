/*
 * Collects one feedback submission and turns it into a multipart form body for upload. The
 * submission covers app identity, device model, locale, chosen feedback type, description,
 * contact, extras and image attachments. Setters return the same instance so calls can be chained.
 * buildRequestBody reads everything at the end, so the feedback type must be set before it runs.
 * Device, country, language and package id are read once in the constructor, so later locale
 * changes are not reflected.
 */
package com.ixtafen.feedback.internal;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.LocaleList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

final class FeedbackContent {
	/**
	 * A picked image as it will be uploaded: the name sent in the multipart part and the file
	 * whose bytes are sent.
	 */
	final static class Attachment {
		final String fileName;
		final File file;

		public Attachment(String fileName, File file) {
			Objects.requireNonNull(fileName);
			this.fileName = fileName;
			Objects.requireNonNull(file);
			this.file = file;
		}
	}

	/**
	 * The controller adds and removes entries directly through getFiles. The order here is the
	 * order of the "files" parts and of the snapshot cards.
	 */
	private final List<Attachment> files = new ArrayList<>();

	private final String appName;
	private final String type;
	private final String appId;
	private String feedbackTypeId;
	private String description;
	private String contact;
	private final String device;
	private final String country;
	private final String language;
	private final String packageId;
	private final String appVersion;

	/**
	 * Set together with feedbackTypeId. When true, the description, contact and attachments are
	 * included in the body even for non-internal sends.
	 */
	private boolean detailed;

	/**
	 * Raw map. Each key is cast to String and copied into the details JSON.
	 */
	private Map extras;

	FeedbackContent(Context context, String appId, String appName, String appVersion, String type) {
		Objects.requireNonNull(appId);
		this.appId = appId;
		Objects.requireNonNull(appName);
		this.appName = appName;
		Objects.requireNonNull(appVersion);
		this.appVersion = appVersion;

		this.device = Build.MODEL;
		this.type = type;

		final Configuration config = context.getResources().getConfiguration();
		// On API 24 and up, the first entry of the configuration locale list is used. Older
		// devices, or an empty list, fall back to the single locale field.
		Locale tempLocale = null;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			final LocaleList locales = config.getLocales();
			if (!locales.isEmpty()) {
				tempLocale = locales.get(0);
			}
		}
		if (tempLocale == null) {
			tempLocale = config.locale;
		}
		this.country = tempLocale.getCountry();
		this.language = tempLocale.getLanguage();
		this.packageId = context.getPackageName();
	}

	public String getType() {
		return type;
	}

	public String getAppId() {
		return appId;
	}

	public String getFeedbackTypeId() {
		return feedbackTypeId;
	}

	public List<Attachment> getFiles() {
		return files;
	}

	FeedbackContent setExtras(Map extras) {
		this.extras = extras;
		return this;
	}

	public String getAppName() {
		return appName;
	}

	FeedbackContent setFeedbackType(String feedbackTypeId, boolean detailed) {
		this.feedbackTypeId = feedbackTypeId;
		this.detailed = detailed;
		return this;
	}

	public String getDescription() {
		return description;
	}

	FeedbackContent setContact(String contact) {
		this.contact = contact;
		return this;
	}

	public boolean isDetailed() {
		return detailed;
	}

	FeedbackContent setDescription(String description) {
		this.description = description;
		return this;
	}

	/**
	 * Skipping null keeps an optional field out of the form entirely instead of sending an empty
	 * part.
	 */
	private static void addFormDataPartIfNotNull(MultipartBody.Builder builder, String key, String value) {
		if (value == null) {
			return;
		}
		builder.addFormDataPart(key, value);
	}

	/**
	 * Derives the part media type from the extension, ignoring case. For example, "shot.JPG" gives
	 * "image/jpeg", and "a.tiff" falls through to "image/tiff".
	 */
	private static String imgMimeType(String fileName) {
		String mimeType;
		try {
			// With no dot, lastIndexOf returns -1, so the whole name becomes the extension;
			// "photo" yields "image/photo".
			String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
			if (ext.equalsIgnoreCase("png"))
				mimeType = "image/png";
			else if (ext.equalsIgnoreCase("jpg")
					|| ext.equalsIgnoreCase("jpeg")
					|| ext.equalsIgnoreCase("jpe"))
				mimeType = "image/jpeg";
			else if (ext.equalsIgnoreCase("heif"))
				mimeType = "image/heif";
			else if (ext.equalsIgnoreCase("svg"))
				mimeType = "image/svg";
			else if (ext.equalsIgnoreCase("bmp"))
				mimeType = "image/bmp";
			else if (ext.equalsIgnoreCase("webp"))
				mimeType = "image/webp";
			else if (ext.equalsIgnoreCase("gif"))
				mimeType = "image/gif";
			else
				mimeType = "image/" + ext;
		} catch (Exception e) {
			// Only a thrown exception, such as one from a null name, reaches this wildcard type.
			e.printStackTrace();
			mimeType = "image/*";
		}
		return mimeType;
	}


	/**
	 * askToken goes into details under "identifier". Passing internal as true adds the detailed
	 * fields whatever type was chosen.
	 */
	RequestBody buildRequestBody(boolean internal, String askToken) {
		JSONObject jsonDetails = null;
        try {
            jsonDetails = new JSONObject();
			jsonDetails.put("language", language);
			jsonDetails.put("package_id", packageId);
			jsonDetails.put("identifier", askToken);
			jsonDetails.put("system_version", "Android " + Build.VERSION.RELEASE);
			if (getType() != null) {
				jsonDetails.put("type", getType());
			}
			// Extras are put after the standard keys, so an extra with the same key replaces that
			// key's value.
			if (extras != null && !extras.isEmpty()) {
				for (Object o: extras.entrySet()) {
					final Map.Entry entry = (Map.Entry) o;
					jsonDetails.put((String) entry.getKey(), entry.getValue());
				}
			}
		} catch (JSONException e) {
            // The partly filled object is discarded so that the fallback below builds the details
            // string instead.
            e.printStackTrace();
            jsonDetails = null;
        }

		String details = null;
		if (jsonDetails != null) {
			details = jsonDetails.toString();
		}
		// Hand-built details when the JSON object could not be assembled
		if (details == null) {
			// The fallback holds only the four standard keys; type and extras are not included.
			details = "{\"language\": \"" + language
					+ "\", \"package_id\": \"" + packageId
					+ "\", \"identifier\": \"" + askToken
					+ "\", \"system_version\": \"Android " + Build.VERSION.RELEASE
					+ "\"}";
		}

		final MultipartBody.Builder builder = new MultipartBody.Builder()
				.setType(MultipartBody.FORM)
				.addFormDataPart("app_id", appId)
				.addFormDataPart("app_version", appVersion)
				.addFormDataPart("feedback_type_id", Objects.requireNonNull(feedbackTypeId))
				.addFormDataPart("device", device)
				.addFormDataPart("country", country)
				.addFormDataPart("details", details);

		// Description and contact are sent only when non-null; the controller stores an empty
		// contact as null, so it is left out. Each attachment becomes its own part under the
		// shared key "files", with the file as its body.
		if (detailed || internal) {
			addFormDataPartIfNotNull(builder, "feedback_desc", description);
			addFormDataPartIfNotNull(builder, "contact", contact);
			for (Attachment attachment : files) {
				builder.addFormDataPart("files", attachment.fileName, RequestBody.create(MediaType.parse(imgMimeType(attachment.fileName)), attachment.file));
			}
		}

		return builder.build();
	}
}
