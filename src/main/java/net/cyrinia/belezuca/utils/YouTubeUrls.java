package net.cyrinia.belezuca.utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class YouTubeUrls {
	
	/**
	 * Extracts the video ID from a video's URL.
	 */
	public static String extractVideoId(String url) {
		// Lookbehind matches the ID after "watch?v=", "/videos/" or "embed/" and stops at "#", "&"
		// or "?".
		Pattern pat = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/)[^#\\&\\?]*");
		Matcher m = pat.matcher(url);
		
		// Unrecognized URLs throw an unchecked exception instead of returning null.
		if (!m.find()) 
			throw new RuntimeException("Unknown youtube URL: " + url);
				
		return m.group();
	}
	
	/**
	 * Returns the URL of a maximum-resolution video thumbnail for the informed video URL.
	 * @param url Video URL.
	 * @return Thumbnail URL.
	 */
	public static String getThumbnailUrl(String url) {
		return buildThumbnailUrl(extractVideoId(url));
	}
	
	/**
	 * Returns the URL of a maximum-resolution video thumbnail for the informed video ID.
	 * The video ID can be obtained from YouTube URLs by calling {@link #extractVideoId(String)}.
	 * @param id Video ID.
	 * @return Thumbnail URL.
	 */
	public static String buildThumbnailUrl(String id) {
		// The maxresdefault image may not exist for every video.
		return String.format("http://img.youtube.com/vi/%1$s/maxresdefault.jpg", id);
	}

}
