/*
 * Question and answer pair for an FAQ entry.
 */
package com.eltaren.models;

import com.eltaren.yumist.MyApplication;

import org.json.JSONObject;

public class FAQTuple {
	private String answer;
	private String question;

	public FAQTuple(String question, String answer) {
		this.question = question;
		this.answer = answer;
	}

	/**
	 * Returns null, after logging, when either key is missing, so callers must check the result.
	 */
	public static FAQTuple fromJSON(JSONObject data) {
		FAQTuple model = null;
		try {
			String question = data.getString("question");
			String answer = data.getString("answer");
			model = new FAQTuple(question, answer);
		} catch (Exception e) {
			MyApplication.logMessage("FAQTuple::fromJSON() failed to init FAQTuple ");
			e.printStackTrace();
		}
		return model;
	}

	public String getQuestion() {
		return question;
	}


	public String getAnswer() {
		return answer;
	}

}
