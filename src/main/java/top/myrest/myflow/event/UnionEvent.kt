package top.myrest.myflow.event

class UnionEvent(val eventName: String, arg: Any) : AspectAppEvent()
