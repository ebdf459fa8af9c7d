/*
 * Maps JSON question-and-answer records into Answer objects. parserArrayFromJson walks the "data"
 * array and hands each element to parserObjFromJson, which copies eight string fields. isReply
 * then treats a record as answered when its answer date is not empty.
 */
package com.car.slave.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 问答记录
 *
 */
public class Answer implements Serializable {
	public String userId;
	public String telephone;
	public String questionId;
	public String questionDate;
	public String question;
	public String answerDate;
	public String answer;
	public String answerUser;

	/**
	 * optString yields an empty string for a missing key, so a record whose answer_date is absent
	 * counts as unanswered.
	 */
	public boolean isReply() {
		return !"".equals(answerDate);
	}

	/**
	 * 解析单个问答信息
	 */
	public static Answer parserObjFromJson(JSONObject obj) {
		Answer m = new Answer();
		m.userId = obj.optString("user_id");
		m.telephone = obj.optString("telephone");
		m.questionId = obj.optString("question_id");
		m.questionDate = obj.optString("question_date");
		m.question=obj.optString("question");
		m.answerDate = obj.optString("answer_date");
		m.answer = obj.optString("answer");
		m.answerUser = obj.optString("answer_user");
		return m;
	}

	/**
	 * 解析问答信息列表
	 */
	public static List<Answer> parserArrayFromJson(JSONObject obj) {
		List<Answer> list = new ArrayList<Answer>();
		try {
			JSONArray array = obj.optJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				list.add(Answer.parserObjFromJson(array.optJSONObject(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

}
