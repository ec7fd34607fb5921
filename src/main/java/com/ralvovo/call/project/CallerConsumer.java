/*
 * Writes each item an RxJava stream passes to accept into the given CallerDao as a Caller.
 */
package com.ralvovo.call.project;

import io.reactivex.functions.Consumer;

import com.ralvovo.call.project.model.fakecallDatabase.dao.CallerDao;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;

final class CallerConsumer implements Consumer {
  private final CallerDao dao;

  private CallerConsumer(CallerDao dao) {
    this.dao = dao;
  }

  static Consumer create(CallerDao dao) {
    return new CallerConsumer(dao);
  }

  @Override
  public void accept(Object caller) {
    // The unchecked cast throws ClassCastException for any item that is not a Caller.
    dao.insert((Caller) caller);
  }
}
