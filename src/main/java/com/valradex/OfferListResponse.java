package com.valradex;

import com.valradex.pojos.Offer;

import java.util.ArrayList;

/*
* Server fetch request might fail. So, Wrapped in a class
* */
public class OfferListResponse {
    String errorMessage;
    boolean isSuccess;
    ArrayList<Offer> offerGroup;
}
