// Stand-in for Google+'s Person (not served).
package com.google.android.gms.plus.model.people;

public class Person {
	private final String id;
	private final String name;
	private final Image image;

	public Person(String id, String name, String imageUrl) {
		this.id = id;
		this.name = name;
		this.image = imageUrl == null ? null : new Image(imageUrl);
	}

	public String getId() {
		return id;
	}

	public String getDisplayName() {
		return name;
	}

	public Image getImage() {
		return image;
	}

	public static class Image {
		private final String url;

		Image(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
