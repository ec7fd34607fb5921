package com.ralvovo.call.project;

import a.a.d.f;

import com.ralvovo.call.project.model.fakecallDatabase.dao.CallerDao;
import com.ralvovo.call.project.model.fakecallDatabase.entity.Caller;

final class CallerConsumer implements f {
  private final CallerDao dao;

  private CallerConsumer(CallerDao dao) {
    this.dao = dao;
  }

  static f create(CallerDao dao) {
    return new CallerConsumer(dao);
  }

  @Override
  public void a(Object caller) {
    // The cast is unchecked, so any argument that is not a Caller throws ClassCastException before
    // insert runs.
    dao.insert((Caller) caller);
  }
}
