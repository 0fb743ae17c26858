/*
 * Holds one recommended app's package name, display name and icon URL; Mytool builds one from each
 * JSON object in the server's reply.
 */
package controler;

/** One app that the recommendation server lists. */
public class MyApp {
	String packageName;
	String name;
	String icon;

	public MyApp(String packageName, String name, String icon) {
		this.packageName = packageName;
		this.name = name;
		this.icon = icon;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getName() {
		return name;
	}

	/** The icon's URL, which Glide loads. */
	public String getIcon() {
		return icon;
	}
}
