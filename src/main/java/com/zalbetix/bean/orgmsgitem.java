/*
 * Plain Entity subclass that holds one record as public fields such as orgcode, appkey, token,
 * agentno and posnumber, and adds no behaviour of its own.
 */
package com.zalbetix.bean;

import com.palmtrends.entity.Entity;

public class orgmsgitem extends Entity {
	  /**
	   * A boxed Integer stays null until it is set, while every String field starts as an empty
	   * string, not null.
	   */
	  public Integer  c_id;
	  public String    orgcode  ="";
	  public String    appkey   ="";
	  public String    appsecret  ="";
	  public String    mac  ="";
	  public String    name  ="";
	  public String    orgid  ="";
	  public String    orgname  ="";
	  public String    posid  ="";
	  public String    posname  ="";
	  public String    dttime  ="";
	  public String    token  ="";
	  public String    userid  ="";
	  public String    agentno  ="";
	  public String    agentkey  ="";
	  public String    username  ="";
	  public String    posnumber  ="";
	  public String    resultcode  ="";
	  public String    yeepayno  ="";
	  public String    createtime  ="";
      //其他 	  
	  public String    other  ="";
      //其他1	  
	  public String    other1  ="";
      //其他2	  
	  public String    other2  ="";
}
