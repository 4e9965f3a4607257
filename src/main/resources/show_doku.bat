@rem Opens the project documentation (README.md two folders above target\classes).
@start "" "%~dp0..\..\README.md"
