package com.valradex;

import java.util.ArrayList;

/*
* Server fetch request might fail. So, Wrapped in a class
* */
public class OrderHistoryResponse {
    String errorMessage;
    boolean isSuccess;
    ArrayList<OrderGroup> orderGroup;
}
