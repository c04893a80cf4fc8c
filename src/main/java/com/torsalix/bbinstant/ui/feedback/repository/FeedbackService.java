package com.torsalix.bbinstant.ui.feedback.repository;

import e.b.o;

import j.s.i_2;
import j.s.m;
import j.s.v;

public interface FeedbackService {

     /**
      * The endpoint path is supplied per call and the body is sent as a JSON object.
      */
     @m
     o<j.m<String>> postFeedback(@v String endPoint,
                                              @i_2("Authorization") String token,
                                              @j.s.a c.b.b.m myCustomObjectMayBeList);
}
