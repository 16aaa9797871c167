function demoTitle() { return "Orders"; }
