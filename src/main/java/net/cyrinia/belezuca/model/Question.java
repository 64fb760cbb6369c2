/*
 * Holds one survey-style question (text, image URL, type id and an array of Option) and moves it
 * between Android components as a Parcelable. writeToParcel fixes the field order, and the
 * package-private Parcel constructor, reached through QuestionCreator, reads the fields back in
 * that same order, so the two must change together.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Question  implements Parcelable {
	
	public static final Parcelable.Creator<Question> CREATOR = new QuestionCreator();	
	
	private long questionId;
    private String question;
    private String imageUrl;
    private long typeId;
    private Option[] options;    
    
    public Question() { }
    
    Question(Parcel parcel) {
		this.questionId = parcel.readLong();
		this.question = parcel.readString();
		this.imageUrl = parcel.readString();
		this.typeId = parcel.readLong();
		// Mirrors writeTypedArray in writeToParcel and rebuilds each Option through
		// Option.CREATOR; a null array written there comes back as null.
		this.options = parcel.createTypedArray(Option.CREATOR);		
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeLong(questionId);
		dest.writeString(question);
		dest.writeString(imageUrl);
		dest.writeLong(typeId);
		dest.writeTypedArray(options, 0);
	}

	public long getQuestionId() {
		return questionId;
	}

	public String getQuestion() {
		return question;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public long getTypeId() {
		return typeId;
	}

	public Option[] getOptions() {
		return options;
	}    

}
