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

	// a person here is a plain object, not a view on a buffer: it is its own frozen copy
	public Person freeze() {
		return this;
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
