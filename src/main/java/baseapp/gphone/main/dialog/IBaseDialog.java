package baseapp.gphone.main.dialog;

public interface IBaseDialog {
	public void onDestroy();
}
