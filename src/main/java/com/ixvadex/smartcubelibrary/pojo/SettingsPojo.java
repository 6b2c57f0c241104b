/*
 * Holds a flat set of cube settings in one Serializable object: image file paths grouped by a
 * numeric index, five integer values and many boolean flags. Every field is private and reached
 * only through a matching getter and setter that read or assign it directly, with no validation,
 * conversion or side effect. Callers can therefore fill in and read back values in any order, and
 * no call depends on another having run first. No constructor is declared, so a new instance
 * starts with every String null, every int 0 and every boolean false until a setter runs.
 */
package com.ixvadex.smartcubelibrary.pojo;

import java.io.Serializable;

/**
 * The class implements Serializable with no writeObject or readObject, so default Java
 * serialization writes every private instance field as it stands. All fields are Strings or
 * primitives, so the stream holds no other object types. On deserialization no constructor of this
 * class runs, and field values come only from the stream.
 */
public class SettingsPojo implements Serializable 
{ 


	/**
	 * The explicit id stays fixed at 1L while fields are added or removed. A stream written with
	 * an older field layout still loads: fields missing from the stream keep their defaults (null,
	 * 0 or false), and stream fields that are no longer declared are skipped. Changing the
	 * declared type of an existing field instead makes deserialization fail with
	 * InvalidClassException. Being static, the id itself is not written into the serialized data.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Six indexed image paths, 1 to 6. Each is null until set, and the setter stores whatever
	 * string it is given, empty or not, so nothing here checks that a path names a real file.
	 */
	private String filePathimage_face1;
	private String filePathimage_face2;
	private String filePathimage_face3;
	private String filePathimage_face4;
	private String filePathimage_face5;
	private String filePathimage_face6;
	
	/**
	 * Index 7 exists for the face and face_original path groups and for their flag groups, but not
	 * for the layer or transparent groups, which stop at 6. Code that walks the indexes needs the
	 * right upper bound for each group, because no seventh layer or transparent field exists.
	 */
	private String filePathimage_face7;
	
	/**
	 * A second set of seven paths that lines up by index with filePathimage_face1..7. The class
	 * keeps no link between the two sets, so setting one path leaves the matching original path
	 * untouched, and keeping the pair consistent is up to callers.
	 */
	private String filePathimage_face_original1;
	private String filePathimage_face_original2;
	private String filePathimage_face_original3;
	private String filePathimage_face_original4;
	private String filePathimage_face_original5;
	private String filePathimage_face_original6;
	
	private String filePathimage_face_original7;
	
	/**
	 * Six layer paths, 1 to 6, stored apart from the face paths. Like every String field they
	 * start null and are serialized as plain strings.
	 */
	private String filePathimage_face_layer1;
	private String filePathimage_face_layer2;
	private String filePathimage_face_layer3;
	private String filePathimage_face_layer4;
	private String filePathimage_face_layer5;
	private String filePathimage_face_layer6;
	
	/**
	 * A single flag tied to no index. It reads false until set, including after deserializing a
	 * stream that lacks it.
	 */
	private boolean key_preference_parent_checkbox_picture_or_color;
	
	/**
	 * Five integers stored without any range check. A setter given -40 or Integer.MAX_VALUE keeps
	 * exactly that value, so any bounds must be enforced by the code that sets or reads them.
	 */
	private int key_preference_cube_transparent;
	/**
	 * The default 0 is also a value a caller can store, so a reader cannot tell an x position that
	 * was never set from one set to 0. The same holds for the y position and the other ints.
	 */
	private int key_preference_cube_positionx;
	private int key_preference_cube_positiony;
	private int key_preference_speed;
	private int key_preference_cube_size;
	
	/**
	 * Six per-index transparency flags, 1 to 6, with no seventh. All are false by default.
	 */
	private boolean key_preference_transparent_face1;
	private boolean key_preference_transparent_face2;
	private boolean key_preference_transparent_face3;
	private boolean key_preference_transparent_face4;
	
	private boolean key_preference_transparent_face5;
	private boolean key_preference_transparent_face6;
	
	
	/**
	 * The boolean fields form five indexed families: transparent 1-6 above, and here
	 * faceimage_face_layer 1-6, faceimage_face 1-7, faceimage_face_original 1-7 and picture_face
	 * 1-7. Three unindexed flags sit around them: one above, and two between the layer family and
	 * the rest.
	 */
	private boolean key_preference_parent_checkbox_picture_faceimage_face_layer1;
	private boolean key_preference_parent_checkbox_picture_faceimage_face_layer2;
	private boolean key_preference_parent_checkbox_picture_faceimage_face_layer3;
	private boolean key_preference_parent_checkbox_picture_faceimage_face_layer4;
	private boolean key_preference_parent_checkbox_picture_faceimage_face_layer5;
	private boolean key_preference_parent_checkbox_picture_faceimage_face_layer6;
	/**
	 * These two unindexed flags sit in the middle of the indexed run. Their position in the
	 * declaration order changes nothing, because access goes through named accessors and default
	 * serialization matches fields by name.
	 */
	private boolean key_preference_multitouch_zoom;
	private boolean key_preference_yrot_spinning;
	/**
	 * These flags share index numbers with filePathimage_face1..7, but nothing in the class ties a
	 * flag to its path. A flag can be true while its path is still null, and the reverse.
	 */
	private boolean key_preference_parent_checkbox_picture_faceimage_face1;
	private boolean key_preference_parent_checkbox_picture_faceimage_face2;
	private boolean key_preference_parent_checkbox_picture_faceimage_face3;
	private boolean key_preference_parent_checkbox_picture_faceimage_face4;
	private boolean key_preference_parent_checkbox_picture_faceimage_face5;
	private boolean key_preference_parent_checkbox_picture_faceimage_face6;
	/**
	 * The index-7 flag of this family lines up with filePathimage_face7, again only by number.
	 */
	private boolean key_preference_parent_checkbox_picture_faceimage_face7;
	/**
	 * Seven flags that line up by index with filePathimage_face_original1..7. Like the others,
	 * each is read and written on its own.
	 */
	private boolean key_preference_parent_checkbox_picture_faceimage_face_original1;
	private boolean key_preference_parent_checkbox_picture_faceimage_face_original2;
	private boolean key_preference_parent_checkbox_picture_faceimage_face_original3;
	private boolean key_preference_parent_checkbox_picture_faceimage_face_original4;
	private boolean key_preference_parent_checkbox_picture_faceimage_face_original5;
	private boolean key_preference_parent_checkbox_picture_faceimage_face_original6;
	private boolean key_preference_parent_checkbox_picture_faceimage_face_original7;
	/**
	 * A separate family of seven flags whose names overlap the faceimage_face flags above. Setting
	 * picture_face1 does not change faceimage_face1, and the reverse.
	 */
	private boolean key_preference_parent_checkbox_picture_face1;
	private boolean key_preference_parent_checkbox_picture_face2;
	private boolean key_preference_parent_checkbox_picture_face3;
	private boolean key_preference_parent_checkbox_picture_face4;
	private boolean key_preference_parent_checkbox_picture_face5;
	private boolean key_preference_parent_checkbox_picture_face6;
	private boolean key_preference_parent_checkbox_picture_face7;
	/**
	 * Returns the stored reference as it is, which is null until the setter runs. Because Strings
	 * are immutable, handing out the reference cannot change the stored path.
	 */
	public String getFilePathimage_face1() {
		return filePathimage_face1;
	}
	/**
	 * Assigns directly, and a later call replaces an earlier one with no record kept. For example,
	 * set "a.png" and then set null: the getter returns null again, the same as a fresh instance.
	 */
	public void setFilePathimage_face1(String filePathimage_face1) {
		this.filePathimage_face1 = filePathimage_face1;
	}
	public String getFilePathimage_face2() {
		return filePathimage_face2;
	}
	public void setFilePathimage_face2(String filePathimage_face2) {
		this.filePathimage_face2 = filePathimage_face2;
	}
	public String getFilePathimage_face3() {
		return filePathimage_face3;
	}
	public void setFilePathimage_face3(String filePathimage_face3) {
		this.filePathimage_face3 = filePathimage_face3;
	}
	public String getFilePathimage_face4() {
		return filePathimage_face4;
	}
	public void setFilePathimage_face4(String filePathimage_face4) {
		this.filePathimage_face4 = filePathimage_face4;
	}
	public String getFilePathimage_face5() {
		return filePathimage_face5;
	}
	public void setFilePathimage_face5(String filePathimage_face5) {
		this.filePathimage_face5 = filePathimage_face5;
	}
	public String getFilePathimage_face6() {
		return filePathimage_face6;
	}
	public void setFilePathimage_face6(String filePathimage_face6) {
		this.filePathimage_face6 = filePathimage_face6;
	}
	/**
	 * The index-7 face path accessor. It has no counterpart among the layer accessors, which end
	 * at 6.
	 */
	public String getFilePathimage_face7() {
		return filePathimage_face7;
	}
	public void setFilePathimage_face7(String filePathimage_face7) {
		this.filePathimage_face7 = filePathimage_face7;
	}
	/**
	 * Reads only the original path for index 1. It is independent of getFilePathimage_face1, even
	 * after that path has been changed.
	 */
	public String getFilePathimage_face_original1() {
		return filePathimage_face_original1;
	}
	public void setFilePathimage_face_original1(String filePathimage_face_original1) {
		this.filePathimage_face_original1 = filePathimage_face_original1;
	}
	public String getFilePathimage_face_original2() {
		return filePathimage_face_original2;
	}
	public void setFilePathimage_face_original2(String filePathimage_face_original2) {
		this.filePathimage_face_original2 = filePathimage_face_original2;
	}
	public String getFilePathimage_face_original3() {
		return filePathimage_face_original3;
	}
	public void setFilePathimage_face_original3(String filePathimage_face_original3) {
		this.filePathimage_face_original3 = filePathimage_face_original3;
	}
	public String getFilePathimage_face_original4() {
		return filePathimage_face_original4;
	}
	public void setFilePathimage_face_original4(String filePathimage_face_original4) {
		this.filePathimage_face_original4 = filePathimage_face_original4;
	}
	public String getFilePathimage_face_original5() {
		return filePathimage_face_original5;
	}
	public void setFilePathimage_face_original5(String filePathimage_face_original5) {
		this.filePathimage_face_original5 = filePathimage_face_original5;
	}
	public String getFilePathimage_face_original6() {
		return filePathimage_face_original6;
	}
	public void setFilePathimage_face_original6(String filePathimage_face_original6) {
		this.filePathimage_face_original6 = filePathimage_face_original6;
	}
	public String getFilePathimage_face_original7() {
		return filePathimage_face_original7;
	}
	public void setFilePathimage_face_original7(String filePathimage_face_original7) {
		this.filePathimage_face_original7 = filePathimage_face_original7;
	}
	/**
	 * The layer path getters run from 1 to 6. Like the other path getters, each returns null until
	 * its setter runs.
	 */
	public String getFilePathimage_face_layer1() {
		return filePathimage_face_layer1;
	}
	public void setFilePathimage_face_layer1(String filePathimage_face_layer1) {
		this.filePathimage_face_layer1 = filePathimage_face_layer1;
	}
	public String getFilePathimage_face_layer2() {
		return filePathimage_face_layer2;
	}
	public void setFilePathimage_face_layer2(String filePathimage_face_layer2) {
		this.filePathimage_face_layer2 = filePathimage_face_layer2;
	}
	public String getFilePathimage_face_layer3() {
		return filePathimage_face_layer3;
	}
	public void setFilePathimage_face_layer3(String filePathimage_face_layer3) {
		this.filePathimage_face_layer3 = filePathimage_face_layer3;
	}
	public String getFilePathimage_face_layer4() {
		return filePathimage_face_layer4;
	}
	public void setFilePathimage_face_layer4(String filePathimage_face_layer4) {
		this.filePathimage_face_layer4 = filePathimage_face_layer4;
	}
	public String getFilePathimage_face_layer5() {
		return filePathimage_face_layer5;
	}
	public void setFilePathimage_face_layer5(String filePathimage_face_layer5) {
		this.filePathimage_face_layer5 = filePathimage_face_layer5;
	}
	public String getFilePathimage_face_layer6() {
		return filePathimage_face_layer6;
	}
	/**
	 * The last layer setter. The class has no method that sets several paths at once, so each
	 * index is assigned by its own call.
	 */
	public void setFilePathimage_face_layer6(String filePathimage_face_layer6) {
		this.filePathimage_face_layer6 = filePathimage_face_layer6;
	}
	/**
	 * Boolean getters use the "is" prefix and setters use "set". JavaBeans introspection therefore
	 * sees each boolean as a property: "Key_preference_parent_checkbox_picture_or_color" loses its
	 * first capital and gives "key_preference_parent_checkbox_picture_or_color", the same as the
	 * field name.
	 */
	public boolean isKey_preference_parent_checkbox_picture_or_color() {
		return key_preference_parent_checkbox_picture_or_color;
	}
	public void setKey_preference_parent_checkbox_picture_or_color(
			boolean key_preference_parent_checkbox_picture_or_color) {
		this.key_preference_parent_checkbox_picture_or_color = key_preference_parent_checkbox_picture_or_color;
	}
	
	/**
	 * Returns the stored int, or 0 if no setter has run and none was restored from a stream.
	 */
	public int getKey_preference_cube_transparent() {
		return key_preference_cube_transparent;
	}
	/**
	 * Stores the int unchanged. No clamping or conversion takes place, so a value outside any
	 * range a reader expects is kept as it is.
	 */
	public void setKey_preference_cube_transparent(int key_preference_cube_transparent) {
		this.key_preference_cube_transparent = key_preference_cube_transparent;
	}
	public int getKey_preference_cube_positionx() {
		return key_preference_cube_positionx;
	}
	public void setKey_preference_cube_positionx(int key_preference_cube_positionx) {
		this.key_preference_cube_positionx = key_preference_cube_positionx;
	}
	public int getKey_preference_cube_positiony() {
		return key_preference_cube_positiony;
	}
	public void setKey_preference_cube_positiony(int key_preference_cube_positiony) {
		this.key_preference_cube_positiony = key_preference_cube_positiony;
	}
	/**
	 * Returns the speed exactly as stored. A value of 0 may mean either never set or explicitly
	 * set to 0.
	 */
	public int getKey_preference_speed() {
		return key_preference_speed;
	}
	public void setKey_preference_speed(int key_preference_speed) {
		this.key_preference_speed = key_preference_speed;
	}
	/**
	 * Returns the cube size exactly as stored.
	 */
	public int getKey_preference_cube_size() {
		return key_preference_cube_size;
	}
	/**
	 * For example, setting 150 makes the getter return 150, and setting -1 makes it return -1.
	 * Nothing here checks the sign or the size.
	 */
	public void setKey_preference_cube_size(int key_preference_cube_size) {
		this.key_preference_cube_size = key_preference_cube_size;
	}
	/**
	 * Transparency getters exist for indexes 1 to 6 only.
	 */
	public boolean isKey_preference_transparent_face1() {
		return key_preference_transparent_face1;
	}
	public void setKey_preference_transparent_face1(
			boolean key_preference_transparent_face1) {
		this.key_preference_transparent_face1 = key_preference_transparent_face1;
	}
	public boolean isKey_preference_transparent_face2() {
		return key_preference_transparent_face2;
	}
	public void setKey_preference_transparent_face2(
			boolean key_preference_transparent_face2) {
		this.key_preference_transparent_face2 = key_preference_transparent_face2;
	}
	public boolean isKey_preference_transparent_face3() {
		return key_preference_transparent_face3;
	}
	public void setKey_preference_transparent_face3(
			boolean key_preference_transparent_face3) {
		this.key_preference_transparent_face3 = key_preference_transparent_face3;
	}
	public boolean isKey_preference_transparent_face4() {
		return key_preference_transparent_face4;
	}
	public void setKey_preference_transparent_face4(
			boolean key_preference_transparent_face4) {
		this.key_preference_transparent_face4 = key_preference_transparent_face4;
	}
	public boolean isKey_preference_transparent_face5() {
		return key_preference_transparent_face5;
	}
	public void setKey_preference_transparent_face5(
			boolean key_preference_transparent_face5) {
		this.key_preference_transparent_face5 = key_preference_transparent_face5;
	}
	/**
	 * The last transparency accessor. Asking for a seventh face's transparency has no method to
	 * call.
	 */
	public boolean isKey_preference_transparent_face6() {
		return key_preference_transparent_face6;
	}
	public void setKey_preference_transparent_face6(
			boolean key_preference_transparent_face6) {
		this.key_preference_transparent_face6 = key_preference_transparent_face6;
	}
	/**
	 * Layer flag getters, 1 to 6. They are independent of the layer path fields with the same
	 * index.
	 */
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face_layer1() {
		return key_preference_parent_checkbox_picture_faceimage_face_layer1;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face_layer1(
			boolean key_preference_parent_checkbox_picture_faceimage_face_layer1) {
		this.key_preference_parent_checkbox_picture_faceimage_face_layer1 = key_preference_parent_checkbox_picture_faceimage_face_layer1;
	}
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face_layer2() {
		return key_preference_parent_checkbox_picture_faceimage_face_layer2;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face_layer2(
			boolean key_preference_parent_checkbox_picture_faceimage_face_layer2) {
		this.key_preference_parent_checkbox_picture_faceimage_face_layer2 = key_preference_parent_checkbox_picture_faceimage_face_layer2;
	}
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face_layer3() {
		return key_preference_parent_checkbox_picture_faceimage_face_layer3;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face_layer3(
			boolean key_preference_parent_checkbox_picture_faceimage_face_layer3) {
		this.key_preference_parent_checkbox_picture_faceimage_face_layer3 = key_preference_parent_checkbox_picture_faceimage_face_layer3;
	}
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face_layer4() {
		return key_preference_parent_checkbox_picture_faceimage_face_layer4;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face_layer4(
			boolean key_preference_parent_checkbox_picture_faceimage_face_layer4) {
		this.key_preference_parent_checkbox_picture_faceimage_face_layer4 = key_preference_parent_checkbox_picture_faceimage_face_layer4;
	}
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face_layer5() {
		return key_preference_parent_checkbox_picture_faceimage_face_layer5;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face_layer5(
			boolean key_preference_parent_checkbox_picture_faceimage_face_layer5) {
		this.key_preference_parent_checkbox_picture_faceimage_face_layer5 = key_preference_parent_checkbox_picture_faceimage_face_layer5;
	}
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face_layer6() {
		return key_preference_parent_checkbox_picture_faceimage_face_layer6;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face_layer6(
			boolean key_preference_parent_checkbox_picture_faceimage_face_layer6) {
		this.key_preference_parent_checkbox_picture_faceimage_face_layer6 = key_preference_parent_checkbox_picture_faceimage_face_layer6;
	}
	/**
	 * An unindexed flag getter. It returns false until set to true.
	 */
	public boolean isKey_preference_multitouch_zoom() {
		return key_preference_multitouch_zoom;
	}
	public void setKey_preference_multitouch_zoom(
			boolean key_preference_multitouch_zoom) {
		this.key_preference_multitouch_zoom = key_preference_multitouch_zoom;
	}
	/**
	 * Another unindexed flag. Its value is independent of every indexed flag.
	 */
	public boolean isKey_preference_yrot_spinning() {
		return key_preference_yrot_spinning;
	}
	public void setKey_preference_yrot_spinning(boolean key_preference_yrot_spinning) {
		this.key_preference_yrot_spinning = key_preference_yrot_spinning;
	}
	/**
	 * Reads only this flag. It does not consult filePathimage_face1 or picture_face1, so the three
	 * values can disagree.
	 */
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face1() {
		return key_preference_parent_checkbox_picture_faceimage_face1;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face1(
			boolean key_preference_parent_checkbox_picture_faceimage_face1) {
		this.key_preference_parent_checkbox_picture_faceimage_face1 = key_preference_parent_checkbox_picture_faceimage_face1;
	}
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face2() {
		return key_preference_parent_checkbox_picture_faceimage_face2;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face2(
			boolean key_preference_parent_checkbox_picture_faceimage_face2) {
		this.key_preference_parent_checkbox_picture_faceimage_face2 = key_preference_parent_checkbox_picture_faceimage_face2;
	}
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face3() {
		return key_preference_parent_checkbox_picture_faceimage_face3;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face3(
			boolean key_preference_parent_checkbox_picture_faceimage_face3) {
		this.key_preference_parent_checkbox_picture_faceimage_face3 = key_preference_parent_checkbox_picture_faceimage_face3;
	}
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face4() {
		return key_preference_parent_checkbox_picture_faceimage_face4;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face4(
			boolean key_preference_parent_checkbox_picture_faceimage_face4) {
		this.key_preference_parent_checkbox_picture_faceimage_face4 = key_preference_parent_checkbox_picture_faceimage_face4;
	}
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face5() {
		return key_preference_parent_checkbox_picture_faceimage_face5;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face5(
			boolean key_preference_parent_checkbox_picture_faceimage_face5) {
		this.key_preference_parent_checkbox_picture_faceimage_face5 = key_preference_parent_checkbox_picture_faceimage_face5;
	}
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face6() {
		return key_preference_parent_checkbox_picture_faceimage_face6;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face6(
			boolean key_preference_parent_checkbox_picture_faceimage_face6) {
		this.key_preference_parent_checkbox_picture_faceimage_face6 = key_preference_parent_checkbox_picture_faceimage_face6;
	}
	/**
	 * The index-7 flag of the faceimage_face family. It exists alongside filePathimage_face7 and
	 * picture_face7.
	 */
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face7() {
		return key_preference_parent_checkbox_picture_faceimage_face7;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face7(
			boolean key_preference_parent_checkbox_picture_faceimage_face7) {
		this.key_preference_parent_checkbox_picture_faceimage_face7 = key_preference_parent_checkbox_picture_faceimage_face7;
	}
	/**
	 * Original-family flag getters, 1 to 7. Each lines up by index with a
	 * filePathimage_face_original path.
	 */
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face_original1() {
		return key_preference_parent_checkbox_picture_faceimage_face_original1;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face_original1(
			boolean key_preference_parent_checkbox_picture_faceimage_face_original1) {
		this.key_preference_parent_checkbox_picture_faceimage_face_original1 = key_preference_parent_checkbox_picture_faceimage_face_original1;
	}
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face_original2() {
		return key_preference_parent_checkbox_picture_faceimage_face_original2;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face_original2(
			boolean key_preference_parent_checkbox_picture_faceimage_face_original2) {
		this.key_preference_parent_checkbox_picture_faceimage_face_original2 = key_preference_parent_checkbox_picture_faceimage_face_original2;
	}
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face_original3() {
		return key_preference_parent_checkbox_picture_faceimage_face_original3;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face_original3(
			boolean key_preference_parent_checkbox_picture_faceimage_face_original3) {
		this.key_preference_parent_checkbox_picture_faceimage_face_original3 = key_preference_parent_checkbox_picture_faceimage_face_original3;
	}
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face_original4() {
		return key_preference_parent_checkbox_picture_faceimage_face_original4;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face_original4(
			boolean key_preference_parent_checkbox_picture_faceimage_face_original4) {
		this.key_preference_parent_checkbox_picture_faceimage_face_original4 = key_preference_parent_checkbox_picture_faceimage_face_original4;
	}
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face_original5() {
		return key_preference_parent_checkbox_picture_faceimage_face_original5;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face_original5(
			boolean key_preference_parent_checkbox_picture_faceimage_face_original5) {
		this.key_preference_parent_checkbox_picture_faceimage_face_original5 = key_preference_parent_checkbox_picture_faceimage_face_original5;
	}
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face_original6() {
		return key_preference_parent_checkbox_picture_faceimage_face_original6;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face_original6(
			boolean key_preference_parent_checkbox_picture_faceimage_face_original6) {
		this.key_preference_parent_checkbox_picture_faceimage_face_original6 = key_preference_parent_checkbox_picture_faceimage_face_original6;
	}
	public boolean isKey_preference_parent_checkbox_picture_faceimage_face_original7() {
		return key_preference_parent_checkbox_picture_faceimage_face_original7;
	}
	public void setKey_preference_parent_checkbox_picture_faceimage_face_original7(
			boolean key_preference_parent_checkbox_picture_faceimage_face_original7) {
		this.key_preference_parent_checkbox_picture_faceimage_face_original7 = key_preference_parent_checkbox_picture_faceimage_face_original7;
	}
	/**
	 * Picture_face family getters, 1 to 7. They are separate from the faceimage_face getters
	 * above.
	 */
	public boolean isKey_preference_parent_checkbox_picture_face1() {
		return key_preference_parent_checkbox_picture_face1;
	}
	public void setKey_preference_parent_checkbox_picture_face1(
			boolean key_preference_parent_checkbox_picture_face1) {
		this.key_preference_parent_checkbox_picture_face1 = key_preference_parent_checkbox_picture_face1;
	}
	public boolean isKey_preference_parent_checkbox_picture_face2() {
		return key_preference_parent_checkbox_picture_face2;
	}
	public void setKey_preference_parent_checkbox_picture_face2(
			boolean key_preference_parent_checkbox_picture_face2) {
		this.key_preference_parent_checkbox_picture_face2 = key_preference_parent_checkbox_picture_face2;
	}
	public boolean isKey_preference_parent_checkbox_picture_face3() {
		return key_preference_parent_checkbox_picture_face3;
	}
	public void setKey_preference_parent_checkbox_picture_face3(
			boolean key_preference_parent_checkbox_picture_face3) {
		this.key_preference_parent_checkbox_picture_face3 = key_preference_parent_checkbox_picture_face3;
	}
	public boolean isKey_preference_parent_checkbox_picture_face4() {
		return key_preference_parent_checkbox_picture_face4;
	}
	public void setKey_preference_parent_checkbox_picture_face4(
			boolean key_preference_parent_checkbox_picture_face4) {
		this.key_preference_parent_checkbox_picture_face4 = key_preference_parent_checkbox_picture_face4;
	}
	public boolean isKey_preference_parent_checkbox_picture_face5() {
		return key_preference_parent_checkbox_picture_face5;
	}
	public void setKey_preference_parent_checkbox_picture_face5(
			boolean key_preference_parent_checkbox_picture_face5) {
		this.key_preference_parent_checkbox_picture_face5 = key_preference_parent_checkbox_picture_face5;
	}
	public boolean isKey_preference_parent_checkbox_picture_face6() {
		return key_preference_parent_checkbox_picture_face6;
	}
	public void setKey_preference_parent_checkbox_picture_face6(
			boolean key_preference_parent_checkbox_picture_face6) {
		this.key_preference_parent_checkbox_picture_face6 = key_preference_parent_checkbox_picture_face6;
	}
	/**
	 * The last index-7 getter in the class. It reads false on a fresh instance.
	 */
	public boolean isKey_preference_parent_checkbox_picture_face7() {
		return key_preference_parent_checkbox_picture_face7;
	}
	/**
	 * Stores the value directly. Like every other setter here it returns nothing and changes no
	 * other field.
	 */
	public void setKey_preference_parent_checkbox_picture_face7(
			boolean key_preference_parent_checkbox_picture_face7) {
		this.key_preference_parent_checkbox_picture_face7 = key_preference_parent_checkbox_picture_face7;
	}
	/**
	 * This static accessor returns the fixed id 1L without an instance and reads no instance
	 * state. Because it is static, JavaBeans introspection does not treat it as a property of an
	 * instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}
	
	
}
