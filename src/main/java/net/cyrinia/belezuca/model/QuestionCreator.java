/*
 * Parcelable.Creator that Android uses to rebuild Question objects: createFromParcel hands the
 * parcel to the Question Parcel constructor, and newArray returns an empty array of the requested
 * size.
 */
package net.cyrinia.belezuca.model;

import android.os.Parcel;
import android.os.Parcelable;

final class QuestionCreator implements Parcelable.Creator<Question> {

	@Override
	public Question createFromParcel(Parcel source) {
		return createQuestion(source);
	}

	@Override
	public Question[] newArray(int size) {
		return createQuestionArray(size);
	}
	
	public Question createQuestion(Parcel parcel) {
		return new Question(parcel);
	}
	
	public Question[] createQuestionArray(int size) {
		return new Question[size];
	}
}
